/*
 * Drives PhotoEditorActivity over two photos described by the static lists AppUtils.imageItems and
 * AppUtils.editPackItems. The lists are kept in step: entry i of the second holds the EditState of
 * photo i in the first, that is its image matrix, adjustments, drawn paths and text items. The
 * @Before method writes two small JPEGs and seeds both lists, and open() starts the editor at
 * photo 0 and waits until the picture has loaded. Tests then send touch events, work the adjust,
 * draw and text panels, move between photos and press done. They check that edits land in
 * EditState, survive a switch of photo, and leave the editor either as a result or as a written
 * frame.
 */
package com.weltaza.video.images.editpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.R;
import com.weltaza.video.TextOverlay;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    @Before
    public void twoPhotosToEdit() throws Exception {
        // The lists are static, so clearing them first keeps photos from another test out of this
        // one.
        AppUtils.imageItems.clear();
        AppUtils.editPackItems.clear();
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Photo i goes to DCIM/photo<i>.jpg under external storage; the first is red and the
            // second blue.
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo" + i + ".jpg");
            file.getParentFile().mkdirs();
            // At 80x60 the cover fit into the 240 frame is easy to work out.
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            VideoClip clip = new VideoClip();
            clip.path = file.getPath();
            clip.uploaded = true;
            AppUtils.imageItems.add(clip);
            // The arrange screen has rendered each photo to cover the frame: 80x60 at 4x, centred.
            EditState state = new EditState();
            state.imageMatrix = new Matrix();
            // Scaling 80x60 by 4 gives 320x240, which fills the frame's height exactly.
            state.imageMatrix.setScale(4, 4);
            // Shifting left by (320 - 240) / 2 = 40 centres the extra width.
            state.imageMatrix.postTranslate(-40, 0);
            AppUtils.editPackItems.add(state);
        }
        // The album screen stores the frame size before the editor opens.
        PreferenceManager.setSquareWidth(240);
    }

    @After
    public void releaseImageLoader() {
        // ImageLoader is a singleton; destroying it after each test lets the next editor set it up
        // again.
        ImageLoader.getInstance().destroy();
    }

    private PhotoEditorActivity open(int viewsave) {
        // position picks the photo to open, and viewsave picks what done does: 0 returns the edits
        // as a result and 1 writes a frame, as the last two tests show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class)
                .putExtra("position", 0).putExtra("viewsave", viewsave);
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // The photo loads off the main thread, so the editor is ready only once the image view has
        // a drawable.
        waitFor(() -> activity.imageView.getDrawable() != null);
        return activity;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to 100 rounds, each advancing the main looper's clock by 50 ms and sleeping 20 ms of
        // real time so loader threads can finish, which is about 2 s of real waiting at most.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything the final round posted, and then the condition is checked once
        // more and fails the test if it is still false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static MotionEvent event(int action, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order (0, 1, ...), so each pointer's index and id match.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, with no meta state or buttons, unit precision, device 0 and
        // no flags; for example event(ACTION_MOVE, 80, 100, 160, 100) is one move of two pointers
        // at (80,100) and (160,100).
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger put down at the first point, moved through the others and lifted. */
    private static void swipe(View view, float... xy) {
        // With a single pair the gesture is a tap, down and up at the same point.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        // Drains anything the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The nine matrix values in row-major order, read through indices such as MSCALE_X and
     * MTRANS_X.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void dragPinchAndPhotoSwitchKeepEachPhotosEdits() {
        PhotoEditorActivity activity = open(0);
        // The counter shows the current photo and the total.
        assertEquals("1 of 2", activity.noPhotosText.getText().toString());
        // The photo opens with its saved edit state.
        float[] start = values(activity.editState.imageMatrix);
        assertEquals(4f, start[Matrix.MSCALE_X], 0.01f);
        assertEquals(-40f, start[Matrix.MTRANS_X], 0.01f);

        // A drag from (50,50) to (80,70) moves the photo 30 px right and 20 px down.
        swipe(activity.imageView, 50, 50, 80, 70);
        float[] dragged = values(activity.editState.imageMatrix);
        assertEquals(start[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.5f);
        assertEquals(start[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.5f);

        // Two fingers spread from 40 to 80 px apart: the photo doubles in size.
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // POINTER_DOWN with 1 in its index bits means a second finger lands at (140,100), 40 px
        // from the first.
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        // The fingers move to 80 px apart, a factor of 80 / 40 = 2, which takes the scale from 4
        // to 8.
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 100, 160, 100));
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 160, 100));
        // The finger left on the photo moves a little before it lifts: the zoom stays.
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 82, 101));
        activity.imageView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 82, 101));
        float[] pinched = values(activity.editState.imageMatrix);
        // The length of the matrix's first column gives the scale even if the pinch added some
        // rotation.
        assertEquals(8f, (float) Math.hypot(pinched[Matrix.MSCALE_X], pinched[Matrix.MSKEW_Y]), 0.05f);
        // A copy, because the editor goes on changing its own matrix.
        Matrix edited = new Matrix(activity.editState.imageMatrix);

        // Moving on stores the first photo's state in editPackItems entry 0.
        activity.btnNextPhoto.performClick();
        waitFor(() -> "2 of 2".equals(activity.noPhotosText.getText().toString()));
        assertEquals(edited, AppUtils.editPackItems.get(0).imageMatrix);

        activity.btnPreviousPhoto.performClick();
        waitFor(() -> "1 of 2".equals(activity.noPhotosText.getText().toString()));
        // Coming back restores the stored matrix both in the edit state and on the image view.
        assertEquals(edited, activity.editState.imageMatrix);
        assertEquals(edited, activity.imageView.getImageMatrix());
    }

    @Test
    public void aPhotoNeverEditedOpensFittedToTheFrame() {
        // No edit states yet: the editor makes them, and the photo covers the frame (80x60 at 4x, centred).
        AppUtils.editPackItems.clear();
        // The cover scale is the larger of 240 / 80 = 3 and 240 / 60 = 4, so 4, and the 320 px
        // width is centred by a shift of -40.
        float[] shown = values(open(0).imageView.getImageMatrix());
        assertEquals(4f, shown[Matrix.MSCALE_X], 0.01f);
        assertEquals(-40f, shown[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void adjustPanelChangesBrightnessContrastAndSaturation() {
        PhotoEditorActivity activity = open(0);
        activity.btnAdjustment.performClick();
        // Lets delayed work posted while the panel opens run before its controls are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_stroke);

        // The panel's listener is called directly with fromUser true, and the first mode is
        // brightness.
        activity.adjustPanel.onProgressChanged(bar, 60, true);
        assertNotNull(activity.imageView.getColorFilter());
        activity.findViewById(R.id.ivbtn_contrast).performClick();
        // Contrast mode reuses the same bar.
        activity.adjustPanel.onProgressChanged(bar, 40, true);
        activity.findViewById(R.id.ivbtn_saturation).performClick();
        // Saturation mode changes the bar's range to 0..512.
        assertEquals(512, bar.getMax());
        activity.adjustPanel.onProgressChanged(bar, 0, true);

        activity.findViewById(R.id.ivbtn_done).performClick();
        // Done closes the panel and keeps all three values in the edit state.
        assertNull(activity.adjustPanel);
        assertEquals(60, activity.editState.brightness);
        assertEquals(40, activity.editState.contrast);
        assertEquals(0, activity.editState.saturation);
        // The shown photo is now grey: saturation 0 drops the red of the photo.
        Bitmap shown = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        activity.canvasFrame.draw(new android.graphics.Canvas(shown));
        int pixel = shown.getPixel(120, 120);
        // Red and green within 2 of each other shows that the red photo lost its colour.
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
    }

    @Test
    public void drawPanelDrawsInTheColourPickedOnTheBar() {
        PhotoEditorActivity activity = open(0);
        activity.btnDraw.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ColorSeekBar colorBar = (ColorSeekBar) activity.findViewById(R.id.colorSlider);
        // The bar must be laid out, or the touch positions below would mean nothing.
        assertTrue(colorBar.getWidth() > 0);
        // A tap near the right end of the colour bar picks a colour, which must differ from red.
        swipe(colorBar, colorBar.getWidth() - 2, colorBar.getHeight() / 2f);
        int picked = colorBar.getColorWithAlpha();
        assertNotEquals(Color.RED, picked);
        SeekBar size = (SeekBar) activity.findViewById(R.id.seekbar_stroke);
        // A tap at the middle of the stroke bar sets the stroke width.
        swipe(size, size.getWidth() / 2f, size.getHeight() / 2f);

        // The stroke goes through the text layer and lands on the drawing layer.
        swipe(activity.canvasFrame, 20, 20, 60, 40, 120, 120);
        activity.findViewById(R.id.ivbtn_done).performClick();
        assertNull(activity.drawPanel);
        assertEquals(1, activity.editState.paths.size());
        assertEquals(picked, activity.editState.paths.get(0).color);
        assertEquals(size.getProgress(), activity.editState.paths.get(0).colorStroke);
        assertNotEquals(20, activity.editState.paths.get(0).colorStroke);
    }

    @Test
    public void textToolAddsEditsStylesAndDeletesText() {
        PhotoEditorActivity activity = open(0);
        activity.btnText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The text tool adds an overlay as the container's first child, selects it and opens the
        // text panel.
        TextOverlay overlay = (TextOverlay) activity.textContainer.getChildAt(0);
        assertSame(overlay, activity.activeOverlay);
        assertNotNull(activity.textPanel);

        RecyclerView fonts = (RecyclerView) activity.findViewById(R.id.rv_fontlist);
        // The second font cell maps to the asset font/curlz.ttf.
        fonts.getChildAt(1).findViewById(R.id.rlGridCell).performClick();
        assertEquals("font/curlz.ttf", overlay.getTextFontStyle());
        activity.findViewById(R.id.ivbtn_color).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ColorSeekBar colorBar = (ColorSeekBar) activity.findViewById(R.id.colorSlider);
        // A tap a third of the way along the colour bar colours the selected text.
        swipe(colorBar, colorBar.getWidth() / 3f, colorBar.getHeight() / 2f);
        assertEquals(colorBar.getColorWithAlpha(), overlay.getTextColor());

        // A tap on the selected text opens the text editor.
        View text = ((android.view.ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        swipe(text, 5, 5);
        // The tap starts TEditTextActivity for a result, with the current text in "stringtext".
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TEditTextActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Some Text Here...", edit.getStringExtra("stringtext"));
        // The editor is built from the recorded intent, edited and finished, and its result is fed
        // back to PhotoEditorActivity.
        TEditTextActivity editor = Robolectric.buildActivity(TEditTextActivity.class, edit).setup().get();
        editor.editText.setText("Happy Birthday");
        editor.findViewById(R.id.btn_done).performClick();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Happy Birthday", overlay.getTextString());

        activity.findViewById(R.id.ivbtn_done).performClick();
        assertNull(activity.textPanel);
        // Done turns the overlay into a TextItem in the edit state, holding its text, font, colour
        // and layout.
        TextItem saved = activity.editState.textItems.get(0);
        assertEquals("Happy Birthday", saved.text);
        assertEquals("font/curlz.ttf", saved.fontPath);
        assertEquals(overlay.getTextColor(), saved.color);
        assertNotNull(saved.layoutParams);

        // Tapping the text again selects it; its delete handle removes it.
        swipe(text, 5, 5);
        assertSame(overlay, activity.activeOverlay);
        assertNotNull(activity.textPanel);
        // The delete handle removes the overlay and closes the panel with it.
        overlay.getChildAt(1).performClick();
        assertEquals(0, activity.textContainer.getChildCount());
        assertNull(activity.textPanel);
    }

    @Test
    public void zoomHandleSizesTextUpToTheEditorsLimitAndRotatesIt() {
        PhotoEditorActivity activity = open(0);
        activity.btnText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextOverlay overlay = (TextOverlay) activity.textContainer.getChildAt(0);
        // The zoom handle is dragged relative to the overlay's centre, measured in screen
        // coordinates.
        View zoom = overlay.getChildAt(2);
        int[] at = new int[2];
        overlay.getLocationOnScreen(at);
        float cx = at[0] + overlay.getWidth() / 2f;
        float cy = at[1] + overlay.getHeight() / 2f;
        float dx = overlay.getWidth() / 2f;
        float dy = overlay.getHeight() / 2f;
        // The touch starts at the bottom-right corner, (dx, dy) from the centre.
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx + dx, cy + dy));
        for (float f = 1.1f; f < 3f; f += 0.1f) {
            // Each move pushes the corner out by another tenth of its distance, up to nearly three
            // times that distance.
            zoom.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx + dx * f, cy + dy * f));
        }
        // 16sp grows with the handle until the editor refuses more at 24sp.
        assertEquals(24f, overlay.getTextSize(), 1f);
        // (cx - dy, cy + dx) is the corner vector (dx, dy) turned by 90 degrees at the same
        // distance, so only the angle changes.
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - dy, cy + dx));
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - dy, cy + dx));
        assertEquals(90f, overlay.getTextRotation(), 1f);
    }

    @Test
    public void textIsRestoredWhenComingBackToItsPhoto() {
        PhotoEditorActivity activity = open(0);
        activity.btnText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextOverlay overlay = (TextOverlay) activity.textContainer.getChildAt(0);
        android.widget.TextView text = (android.widget.TextView) ((android.view.ViewGroup) overlay.getChildAt(0)).getChildAt(0);
        activity.findViewById(R.id.ivbtn_bold).performClick();
        // Bold may come from the typeface or from fake-bold painting.
        assertTrue(text.getTypeface().isBold() || text.getPaint().isFakeBoldText());
        // Dragging the text from (5,5) to (40,60) moves the overlay and so changes its left
        // margin.
        swipe(text, 5, 5, 40, 60);
        int left = ((android.widget.FrameLayout.LayoutParams) overlay.getLayoutParams()).leftMargin;
        // Done stores the overlay's state before the photo is left.
        activity.findViewById(R.id.ivbtn_done).performClick();

        activity.btnNextPhoto.performClick();
        waitFor(() -> "2 of 2".equals(activity.noPhotosText.getText().toString()));
        // The second photo has no text of its own.
        assertEquals(0, activity.textContainer.getChildCount());
        activity.btnPreviousPhoto.performClick();
        waitFor(() -> "1 of 2".equals(activity.noPhotosText.getText().toString()));
        // On return, the first photo's text is shown again with the same text, the same left
        // margin and a size within 1.5.
        TextOverlay restored = (TextOverlay) activity.textContainer.getChildAt(0);
        assertEquals("Some Text Here...", restored.getTextString());
        assertEquals(left, ((android.widget.FrameLayout.LayoutParams) restored.getLayoutParams()).leftMargin);
        assertEquals(overlay.getTextSize(), restored.getTextSize(), 1.5f);
    }

    @Test
    public void emptiedTextIsRemovedWithItsPanel() {
        PhotoEditorActivity activity = open(0);
        activity.btnText.performClick();
        // onEditText is called directly to start the text editor for the new overlay.
        activity.onEditText();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Both extras come back empty.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("stringtext", "").putExtra("rectstring", ""));
        // Empty text removes the overlay and closes the text panel.
        assertEquals(0, activity.textContainer.getChildCount());
        assertNull(activity.textPanel);
    }

    @Test
    public void doneHandsTheEditsBackToTheArrangeScreen() {
        PhotoEditorActivity activity = open(0);
        // A drag of 20 px to the right.
        swipe(activity.imageView, 50, 50, 70, 50);
        Matrix edited = new Matrix(activity.editState.imageMatrix);
        // With viewsave 0, done finishes with RESULT_OK and the photo's position and writes the
        // edits to its editPackItems entry.
        activity.btnNext.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals(edited, AppUtils.editPackItems.get(0).imageMatrix);
    }

    @Test
    public void doneInTheVideoMakerWritesTheEditedFrame() {
        // The frames folder is made up front under external storage, where the editor writes its
        // output.
        File frames = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/QyzxcTmp");
        frames.mkdirs();
        // viewsave 1 makes done write the edited frame.
        PhotoEditorActivity activity = open(1);
        activity.btnNext.performClick();
        // Gives the save 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        // Photo 0 is written as frame_00001.jpg.
        Bitmap frame = BitmapFactory.decodeFile(new File(frames, "frame_00001.jpg").getPath());
        // The frame has the 240 square size set in @Before.
        assertEquals(240, frame.getWidth());
        assertEquals(240, frame.getHeight());
        int pixel = frame.getPixel(120, 120);
        // The first photo is red.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }
}

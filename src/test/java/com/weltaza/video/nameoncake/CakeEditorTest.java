/*
 * Drives the name-on-cake editor end to end in Robolectric with native graphics, so pixels read
 * from the MotionView canvas come from real rendering. Each test calls open, which starts
 * CakeEditor, runs the main looper and takes the storage permission request out of both
 * started-activity queues, so later pickers can be read cleanly. Helpers find views by type in a
 * view tree, tap or drag with synthetic MotionEvents, and pick red in the colour dialog. The
 * sticker and cake pickers fetch their lists from the server started by StandInWebServer, and
 * their results are handed back with receiveResult.
 */
package com.weltaza.video.nameoncake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.nameoncake.model.TextStyle;
import com.weltaza.video.nameoncake.ui.CakeEditor;
import com.weltaza.video.nameoncake.ui.CakeSelectActivity;
import com.weltaza.video.nameoncake.ui.StickerSelectActivity;
import com.weltaza.video.nameoncake.ui.TextEditDialog;
import com.weltaza.video.nameoncake.widget.MotionView;
import com.weltaza.video.nameoncake.widget.entity.ImageEntity;
import com.weltaza.video.nameoncake.widget.entity.TextEntity;
import com.weltaza.video.util.FontManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInWebServer;

/** The name-on-cake editor, as the home screen starts it (no extras). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CakeEditorTest {
    /**
     * The colour the untouched default cake shows at x 5, half way down the canvas; the save test
     * checks the same point in the written PNG.
     */
    private static final int DEFAULT_CAKE = 0xFFF8BBD0;

    /**
     * Set by open, which every test must call first.
     */
    private CakeEditor activity;
    private Intent storageAsk;
    private MotionView canvas;

    /**
     * Glide keeps a process-wide instance; tearing it down after each test stops one test's loads
     * or caches from reaching the next.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private void open() {
        activity = Robolectric.buildActivity(CakeEditor.class).setup().get();
        // Idling runs the work onCreate posted, including the default text and its editor dialog.
        idle();
        canvas = (MotionView) activity.findViewById(R.id.main_motion_view);
        // The storage permission request that onCreate starts.
        storageAsk = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", storageAsk.getAction());
        // The permission request is also queued as a start for result. Removing it here means
        // peekNextStartedActivityForResult in later tests sees the picker, not this request.
        shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work (list fetch, image load) has posted its result. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        LocalHttp.waitFor(condition);
        // This assert makes a wait that ends with the condition still false fail at this point,
        // rather than in a later, less clear check.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Renders the whole canvas to a new bitmap on every call, so the pixel reflects the latest
     * background, cake and entities.
     */
    private int pixel(int x, int y) {
        return CakeEditor.getBitmapFromView(canvas).getPixel(x, y);
    }

    private TextEntity selectedText() {
        return (TextEntity) canvas.getSelectedEntity();
    }

    private int panelVisibility() {
        return activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility();
    }

    private Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks the tree depth-first, parent before children, so matches come back in layout order,
     * and the root itself is included when it matches. Callers pick results by index, so they rely
     * on that order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** In the colour picker: saturation and value to full (pure red), then OK. */
    private void pickRed() {
        android.app.AlertDialog picker = (android.app.AlertDialog) latestDialog();
        // The first bar is left where the picker opened it; the asserts expect that to give pure
        // red once the second and third bars reach 100.
        List<SeekBar> bars = find(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
        bars.get(1).setProgress(100);
        bars.get(2).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Down and up share one down time and are 40 ms apart, making a single short tap. Callers
     * space separate taps a second or more apart, and double taps 100 ms apart, which is within
     * Android's default double-tap timeout of 300 ms.
     */
    private void tap(float x, float y, long at) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensOnTheCakeWithTheDefaultTextSelectedInTheEditor() {
        open();
        assertEquals(DEFAULT_CAKE, pixel(5, canvas.getHeight() / 2));
        // Only the default text is an entity; the cake is not counted.
        assertEquals(1, canvas.getEntities().size());
        assertEquals("Happy Birthday:))", selectedText().getLayer().getText());
        assertEquals(View.VISIBLE, panelVisibility());
        // The editor dialog opened for the default text is found by its class-name tag.
        DialogFragment editor = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        EditText field = find(editor.getDialog().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
        assertEquals("Happy Birthday:))", field.getText().toString());

        // Confirming with the positive button writes the edited text, line break included, into
        // the selected entity's layer.
        field.setText("Happy Birthday\nAnna");
        ((AlertDialog) editor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Happy Birthday\nAnna", selectedText().getLayer().getText());
    }

    @Test
    public void addTextPutsANewTextAboveTheMiddleAndDeleteRemovesTheSelectedOne() {
        open();
        shadowOf(activity).clickMenuItem(R.id.main_add_text);
        assertEquals(2, canvas.getEntities().size());
        assertEquals("HAPPY BIRTHDAY ::)", selectedText().getLayer().getText());
        // The new text's centre sits at a quarter of the canvas height, within 1 px.
        assertEquals(canvas.getHeight() / 4f, selectedText().getAbsoluteCenter().y, 1f);

        // Deleting the selected text also clears the selection and hides the panel as INVISIBLE,
        // not GONE.
        shadowOf(activity).clickMenuItem(R.id.main_delete);
        assertEquals(1, canvas.getEntities().size());
        assertNull(canvas.getSelectedEntity());
        assertEquals(View.INVISIBLE, panelVisibility());
        // Nothing selected: delete leaves the remaining text alone.
        shadowOf(activity).clickMenuItem(R.id.main_delete);
        assertEquals(1, canvas.getEntities().size());
    }

    @Test
    public void textPanelResizesRecoloursAndChangesTheFontOfTheSelectedText() {
        open();
        TextStyle style = selectedText().getLayer().getStyle();
        activity.findViewById(R.id.text_entity_font_size_increase).performClick();
        // Sizes are fractions. One increase gives 0.083, and one further net decrease gives 0.067;
        // with equal steps, that means a starting size of 0.075 and a step of 0.008.
        assertEquals(0.083f, style.getSize(), 1e-6f);
        activity.findViewById(R.id.text_entity_font_size_decrease).performClick();
        activity.findViewById(R.id.text_entity_font_size_decrease).performClick();
        assertEquals(0.067f, style.getSize(), 1e-6f);

        activity.findViewById(R.id.text_entity_color_change).performClick();
        pickRed();
        assertEquals(Color.RED, style.getColor());

        activity.findViewById(R.id.text_entity_font_change).performClick();
        ListView fonts = ((AlertDialog) latestDialog()).getListView();
        List<String> names = new FontManager(activity.getResources()).getFontNames();
        // The dialog lists the same 31 names that FontManager returns, in the same order.
        assertEquals(31, fonts.getAdapter().getCount());
        assertEquals(names.get(3), fonts.getAdapter().getItem(3));
        // Choosing row 3 stores that font's name in the style.
        fonts.performItemClick(null, 3, 3);
        assertEquals(names.get(3), style.getFontName());
        // Every listed font loads from the assets.
        for (String name : names) {
            assertNotNull(new FontManager(activity.getResources()).getTypeface(name));
        }
    }

    @Test
    public void tapSelectsDragMovesAndDoubleTapEditsText() {
        open();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName())).dismiss();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName()));
        TextEntity text = selectedText();
        PointF centre = text.getAbsoluteCenter();
        long t = SystemClock.uptimeMillis();
        // A tap at (3, 3) lands off the text, which clears the selection and hides the panel.
        tap(3, 3, t);
        assertNull(canvas.getSelectedEntity());
        assertEquals(View.INVISIBLE, panelVisibility());

        // Sent one second later, so this is not read as the second half of a double tap.
        tap(centre.x, centre.y, t + 1000);
        assertEquals(text, canvas.getSelectedEntity());
        assertEquals(View.VISIBLE, panelVisibility());

        long d = t + 2000;
        // A single gesture with one shared down time: down on the text, two moves, then up at an
        // offset of +40, +30. The entity must follow the finger by that same offset, within half a
        // pixel.
        canvas.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(d, d + 50, MotionEvent.ACTION_MOVE, centre.x + 20, centre.y + 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(d, d + 100, MotionEvent.ACTION_MOVE, centre.x + 40, centre.y + 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(d, d + 150, MotionEvent.ACTION_UP, centre.x + 40, centre.y + 30, 0));
        assertEquals(centre.x + 40, text.getAbsoluteCenter().x, 0.5f);
        assertEquals(centre.y + 30, text.getAbsoluteCenter().y, 0.5f);

        PointF moved = text.getAbsoluteCenter();
        // Two taps 100 ms apart on the moved text count as a double tap and open the text editor
        // again.
        tap(moved.x, moved.y, t + 3000);
        tap(moved.x, moved.y, t + 3100);
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName()));
    }

    @Test
    public void stickerMenuListsTheServersStickersAndAddsThePickedOne() throws Exception {
        StandInWebServer.start();
        open();
        // The sticker list is fetched from the server in the background, so the test waits for the
        // picker to start.
        shadowOf(activity).clickMenuItem(R.id.main_add_sticker);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The server's list holds three stickers, passed to the picker as the "stickers" extra.
        assertEquals(3, picker.intent.getStringArrayListExtra("stickers").size());

        StickerSelectActivity select = Robolectric.buildActivity(StickerSelectActivity.class, picker.intent).setup().get();
        GridView grid = find(select.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>()).get(0);
        // Grid position 1 returns its image URL as "extra_sticker_url" with RESULT_OK.
        grid.performItemClick(null, 1, 1);
        Intent answer = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("https://content-host.example/stickers/star.png", answer.getStringExtra("extra_sticker_url"));

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        // The sticker image loads in the background, so the test waits for the second entity to
        // appear.
        waitFor(() -> canvas.getEntities().size() == 2);
        assertTrue(canvas.getSelectedEntity() instanceof ImageEntity);
        // An image is now selected, so the text panel is hidden.
        assertEquals(View.INVISIBLE, panelVisibility());

        // The list is kept: the next tap opens the picker without another fetch.
        shadowOf(activity).clickMenuItem(R.id.main_add_sticker);
        // No wait here: the picker must start at once from the kept list.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void changeCakeReplacesTheBackgroundWithThePickedCake() throws Exception {
        StandInWebServer.start();
        open();
        shadowOf(activity).clickMenuItem(R.id.main_add_cake);
        // As with stickers, the cake list is fetched before the picker starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CakeSelectActivity.class.getName(), picker.intent.getComponent().getClassName());

        CakeSelectActivity select = Robolectric.buildActivity(CakeSelectActivity.class, picker.intent).setup().get();
        find(select.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>()).get(0).performItemClick(null, 1, 1);
        Intent answer = shadowOf(select).getResultIntent();
        assertEquals("https://content-host.example/cakes/blueberry.png", answer.getStringExtra("extra_cake_url"));

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        // The new cake image loads in the background; the sampled point changes to the picked
        // cake's colour once it is drawn.
        waitFor(() -> pixel(5, canvas.getHeight() / 2) == 0xFF90CAF9);
        // The cake is a background: still one entity, and a tap on it selects nothing.
        assertEquals(1, canvas.getEntities().size());
        tap(5, canvas.getHeight() / 2f, SystemClock.uptimeMillis());
        assertNull(canvas.getSelectedEntity());
    }

    @Test
    public void addPhotoCropsAnOvalAndAddsIt() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.main_add_image);
        // Add photo goes straight to the cropper, using the library's crop request code.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // A 200 by 200 solid blue PNG in the cache directory serves as the picked photo.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper first asks for a source image; answering with the file URI gives it the
        // photo.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The first Button in the cropper's view tree finishes the crop with RESULT_OK.
        find(cropper.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // The cropper's result goes back to the editor, which loads the image in the background
        // and adds it as a second entity.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> canvas.getEntities().size() == 2);
        assertTrue(canvas.getSelectedEntity() instanceof ImageEntity);
    }

    @Test
    public void backgroundColourFillsTheCanvasAroundTheCake() {
        open();
        shadowOf(activity).clickMenuItem(R.id.main_change_bg);
        pickRed();
        // The chosen colour becomes the canvas background drawable, and the corner pixel at (2,
        // 2), outside the cake, is drawn in it.
        assertEquals(Color.RED, ((ColorDrawable) canvas.getBackground()).getColor());
        assertEquals(Color.RED, pixel(2, 2));
    }

    @Test
    public void saveWritesThePngAndSaysWhere() throws Exception {
        open();
        activity.findViewById(R.id.fabSave).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The path must end in birthday/Birthday_ followed by 8 digits, an underscore, 6 digits
        // and .png; the message itself is passed as the failure text.
        assertTrue(message, message.matches("PATH: .*/birthday/Birthday_\\d{8}_\\d{6}\\.png"));
        String path = message.substring("PATH: ".length());
        // Reads back the written file to check that it holds the rendered canvas at full width.
        byte[] png = Files.readAllBytes(new File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(DEFAULT_CAKE, saved.getPixel(5, saved.getHeight() / 2));
        // Saving unselects, so no selection frame is drawn into the picture.
        assertNull(canvas.getSelectedEntity());
    }

    @Test
    public void aFailedSaveSaysSoInsteadOfSuccess() throws Exception {
        open();
        // A file where the birthday folder should be: the picture cannot be written.
        new File(Environment.getExternalStorageDirectory(), "birthday").createNewFile();
        activity.findViewById(R.id.fabSave).performClick();
        assertEquals("Unable to Save!! Please try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonsSendTheSavedPictureToTheChosenApp() {
        FileProviderRoots.forget();
        open();
        // The generic share sends the picture through a chooser with no target package.
        activity.findViewById(R.id.fabShareNetwork).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNull(send.getPackage());
        // The picture goes out as a content URI on the app's provider, with the same file name
        // pattern as a save.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.weltaza.video.provider", stream.getAuthority());
        assertTrue(stream.getPath().matches(".*/birthday/Birthday_\\d{8}_\\d{6}\\.png"));
        assertEquals("Download on https://play.google.com/store/apps/details?id=com.weltaza.video",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Installing this package in the shadow package manager makes the next share button
        // address it directly.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.fabWhatsapp).performClick();
        Intent toWhatsapp = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        // Not installed: the chooser stays open to every app.
        activity.findViewById(R.id.fabInstagram).performClick();
        assertNull(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void aStorageDenialIsAskedAgainUnlessTheUserSaidDontAskAgain() {
        open();
        String storage = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // Built with the extra keys Android uses to return a permission request result, reporting
        // read storage as denied.
        Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{storage})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // While the rationale flag is true, a denial makes the editor ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        shadowOf(activity).receiveResult(storageAsk, Activity.RESULT_OK, denied);
        Intent askedAgain = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", askedAgain.getAction());
        // With the flag false, as after the user chose not to be asked again, no new request
        // starts and a toast explains.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        shadowOf(activity).receiveResult(askedAgain, Activity.RESULT_OK, denied);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Required permissions are not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeaving() {
        open();
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) latestDialog();
        // The negative button keeps the editor open; the positive one below finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}

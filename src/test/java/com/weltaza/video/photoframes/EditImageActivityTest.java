/*
 * Drives EditImageActivity against a local HTTP server that serves a JSON frames list and
 * solid-colour PNG frames, so the frame the activity shows can be told apart by the colour of its
 * centre pixel. Setup writes a blue picked photo to external storage, hands its Uri to the
 * application, and points the shared static AppConfig.framesUrl at the server; teardown restores
 * that URL and stops the server. Each test opens the activity through openWithFrames, which waits
 * for the asynchronous frame loading to finish. The tests then check frame taps, the photo
 * gestures and effects, and saving into the preview.
 */
package com.weltaza.video.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.sun.net.httpserver.HttpServer;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /**
     * Frame i is drawn in colour i. The waits and asserts tell frames apart only by these colours,
     * so they must differ from each other and from the photo's blue.
     */
    static final int[] FRAME_COLORS = {Color.MAGENTA, Color.YELLOW, Color.CYAN};
    HttpServer server;
    String framesUrl = AppConfig.framesUrl;

    /**
     * The bitmap is a solid 40x40 square, so its middle pixel read by centerColor gives the
     * colour. PNG is lossless, so the colour decodes back exactly; the quality of 100 is ignored
     * for PNG.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picked photo, and the frames server: the frames list and each frame with its thumbnail. */
    @Before
    public void pickedPhotoAndFramesServer() throws Exception {
        // The photo sits under DCIM in external storage. The cast in the next steps needs the test
        // application to be a PreferenceManager.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.BLUE));
        }
        ((PreferenceManager) RuntimeEnvironment.getApplication()).setOutputUri(Uri.fromFile(photo));
        // Maps each request path to the bytes served for it. The entries are added after serve
        // returns, while the server object is already held in the field.
        Map<String, byte[]> bodies = new HashMap<>();
        server = LocalHttp.serve(bodies);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < FRAME_COLORS.length; i++) {
            // The thumbnail and the full frame of index i get the same colour, so whichever of the
            // two the activity draws, its centre colour names frame i.
            bodies.put("/frames/frame" + i + "thumb.png", png(FRAME_COLORS[i]));
            bodies.put("/frames/frame" + i + ".png", png(FRAME_COLORS[i]));
            // Only thumbnail URLs go into the list, quoted and comma-joined with no comma before
            // the first. With three frames this gives
            // ["…frame0thumb.png","…frame1thumb.png","…frame2thumb.png"].
            list.append(i == 0 ? "" : ",").append('"').append(LocalHttp.url(server, "/frames/frame" + i + "thumb.png")).append('"');
        }
        bodies.put("/services/getFrames.php", ("{\"frames\": [" + list + "]}").getBytes("UTF-8"));
        // This is set last because the URL is built from the running server.
        AppConfig.framesUrl = LocalHttp.url(server, "/services/getFrames.php");
    }

    @After
    public void stopServer() {
        AppConfig.framesUrl = framesUrl;
        // A delay of 0 makes HttpServer stop at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Returns 0 (Color.TRANSPARENT) while no bitmap drawable is set, for example before a frame
     * has loaded. That value matches none of the frame colours, so the waits keep polling.
     */
    private static int centerColor(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * setup() runs create, start and resume, but frames arrive over HTTP. The wait therefore polls
     * until the strip holds all three entries and the cyan frame is drawn, and the null check
     * covers a strip that is not yet found.
     */
    private EditImageActivity openWithFrames() throws Exception {
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class).setup().get();
        LocalHttp.waitFor(() -> activity.findViewById(R.id.llframes) != null
                && ((LinearLayout) activity.findViewById(R.id.llframes)).getChildCount() == 3
                && centerColor(activity.frameImageView) == Color.CYAN);
        return activity;
    }

    @Test
    public void frameStripListsTheServersFramesAndATapPutsOneOn() throws Exception {
        EditImageActivity activity = openWithFrames();
        LinearLayout strip = activity.findViewById(R.id.llframes);
        assertEquals(3, strip.getChildCount());
        // The last frame of the list is put on first; the strip shows the list in reverse.
        assertEquals(Color.CYAN, centerColor(activity.frameImageView));
        // Because the strip is reversed, strip child 2 is list entry 3 - 1 - 2 = 0, which is the
        // magenta frame.
        strip.getChildAt(2).findViewById(R.id._image).performClick();
        LocalHttp.waitFor(() -> centerColor(activity.frameImageView) == Color.MAGENTA);
        assertEquals(Color.MAGENTA, centerColor(activity.frameImageView));
        // The frame swap leaves the blue photo beneath it unchanged.
        assertEquals(Color.BLUE, centerColor(activity.imageView));
    }

    @Test
    public void photoMovesRotatesTakesEffectsAndStripHides() throws Exception {
        EditImageActivity activity = openWithFrames();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time. A finger going from (10,10) to (40,30) moves 30 right
        // and 20 down, and the asserts expect exactly that translation.
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
        float[] v = new float[9];
        activity.imageView.getImageMatrix().getValues(v);
        assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, v[Matrix.MTRANS_Y], 0.01f);
        activity.findViewById(R.id.leftRotateBtn).performClick();
        activity.imageView.getImageMatrix().getValues(v);
        // Android's Matrix keeps minus the sine of the angle in MSKEW_X, so +sin(5°) ≈ 0.0872
        // means one tap turned the photo by -5 degrees, which is anticlockwise on screen.
        assertEquals(Math.sin(Math.toRadians(5)), v[Matrix.MSKEW_X], 0.001);

        activity.findViewById(R.id.effectBtn).performClick();
        // The effect choice opens as a dialog. findList digs its ListView out of the dialog's
        // window, and the dialog offers four effects.
        ListView effects = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(4, effects.getAdapter().getCount());
        // Clicks position 1 with id 1 and no row view. This effect sets a colour filter at once
        // and keeps the adjustment layout hidden.
        effects.performItemClick(null, 1, 1);
        assertTrue(activity.imageView.getColorFilter() != null);
        assertEquals(View.GONE, activity.effectLayout.getVisibility());

        activity.findViewById(R.id.effectBtn).performClick();
        // Position 3 is the effect that opens the adjustment layout with the seek bar, and it
        // needs OK to close it.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 3, 3);
        assertEquals(View.VISIBLE, activity.effectLayout.getVisibility());
        activity.seekBar.setProgress(400);
        assertNotEquals(activity.hueProgress, 255);
        activity.findViewById(R.id.effectOkBtn).performClick();
        assertEquals(View.GONE, activity.effectLayout.getVisibility());

        activity.findViewById(R.id.effectBtn).performClick();
        // Position 0 removes the filter.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertNull(activity.imageView.getColorFilter());

        View toggle = activity.findViewById(R.id.btn_hide_show_frames);
        // The toggle alternates INVISIBLE and VISIBLE, not GONE, so the strip keeps its space in
        // the layout.
        toggle.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llframes).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llframes).getVisibility());
    }

    /**
     * Searches depth first and returns the first ListView found, the view itself included, or null
     * when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void okSavesTheFramedPhotoAsPngAndOpensThePreview() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        EditImageActivity activity = openWithFrames();
        // Picasso fades the frame in over its placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // OK both starts the preview and finishes this activity, as the asserts below check.
        activity.findViewById(R.id.okBtn).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The extra holds a plain file path, not a Uri.
        File saved = new File(preview.getStringExtra("IMAGE_DATA"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "birthday"), saved.getParentFile());
        // The name is Birthday_, eight digits, an underscore, six digits and .png.
        assertTrue(saved.getName().matches("Birthday_\\d{8}_\\d{6}\\.png"));
        Bitmap framed = BitmapFactory.decodeFile(saved.getPath());
        // The frame covers the photo: the saved picture is the frame's colour.
        assertEquals(Color.CYAN, framed.getPixel(framed.getWidth() / 2, framed.getHeight() / 2));
        assertTrue(activity.isFinishing());
        // Runs the main-looper tasks still queued, so nothing is left pending when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

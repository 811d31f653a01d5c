/*
 * Runs ImageCreatorService over three solid-colour 60×60 JPEG clips and checks the transition
 * frames it writes. Setup writes red, green and blue files into a clips folder and adds each path
 * to both static lists, imagePaths and cropPaths. run starts the service and polls its static
 * isFinished flag on the test thread. Frames are then decoded and compared by colour within a
 * tolerance, because JPEG compression shifts channel values.
 */
package com.weltaza.video.images.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.theme.ThemeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCreatorServiceTest {
    /**
     * Index order is clip order, so the frames go from red to green and then from green to blue.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    VideoMakerApp app;

    @Before
    public void writeClipFrames() throws Exception {
        app = VideoMakerApp.getInstance();
        // Both lists are static and outlive a test. Clearing them before refilling stops paths
        // from an earlier test from adding extra gaps.
        VideoMakerApp.imagePaths.clear();
        VideoMakerApp.cropPaths.clear();
        File folder = new File(Environment.getExternalStorageDirectory(), "clips");
        folder.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            File file = new File(folder, "frame_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            VideoMakerApp.imagePaths.add(file.getPath());
            VideoMakerApp.cropPaths.add(file.getPath());
        }
    }

    static void run(Intent intent) throws InterruptedException {
        // After startCommand, the loop polls for up to 20 seconds of wall time, checking every 20
        // ms. It then requires both isFinished and ready to be set.
        Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!ImageCreatorService.isFinished && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ImageCreatorService.isFinished && ImageCreatorService.ready);
    }

    static int centre(String path) {
        // (30, 30) is the centre of a 60×60 frame, while corner reads (1, 1) near the top-left.
        return BitmapFactory.decodeFile(path).getPixel(30, 30);
    }

    static int corner(String path) {
        return BitmapFactory.decodeFile(path).getPixel(1, 1);
    }

    static boolean near(int expected, int actual) {
        // Each channel must be within 39 of the expected value. For example, red 255,0,0 against a
        // decoded 230,12,5 passes, since the differences 25, 12 and 5 are all below 40.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void writesThirtyFramesPerGapWithTheChosenThemesMask() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCreatorService.class);
        intent.putExtra("selected_theme", "CIRCLE_THEME");
        run(intent);

        assertEquals(ThemeType.CIRCLE_THEME, app.themeType);
        ArrayList<String> frames = app.pendingImages;
        // There are 30 frames for each gap between consecutive clips. Three clips give 2 gaps, so
        // there are 60 frames, indexed 0 to 59.
        assertEquals(30 * (COLORS.length - 1), frames.size());
        // The first photo is held, then the circle grows from the middle over it with the next.
        assertTrue(near(Color.RED, centre(frames.get(0))));
        // Frames 0 and 9 are the same path, so the held opening frames reuse one file.
        assertEquals(frames.get(0), frames.get(9));
        String middle = frames.get(20);
        // Frame 20 is two thirds of the way through the first gap. By then the circle has turned
        // the centre green but has not yet reached the red corner.
        assertTrue(near(Color.GREEN, centre(middle)));
        assertTrue(near(Color.RED, corner(middle)));
        assertTrue(near(Color.GREEN, corner(frames.get(29))));
        assertTrue(near(Color.BLUE, corner(frames.get(59))));
        // Frame names are padded to five digits inside a .tmp folder, so index 59 becomes
        // img_00059.jpg.
        assertTrue(frames.get(59).endsWith("/.tmp/img_00059.jpg"));
    }

    @Test
    public void usesTheCropListWhenTheFrameListWasCleared() throws Exception {
        // Back clears imagePaths; the next run still has the clips to work from.
        VideoMakerApp.imagePaths.clear();
        // No selected_theme extra is given here. Getting 60 frames and a blue final centre shows
        // that all three clips in cropPaths were used.
        run(new Intent(RuntimeEnvironment.getApplication(), ImageCreatorService.class));
        assertEquals(60, app.pendingImages.size());
        assertTrue(near(Color.BLUE, centre(app.pendingImages.get(59))));
    }
}

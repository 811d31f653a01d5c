/*
 * Starts the launcher activity as a device would, with three solid-colour photos in the camera
 * folder and an in-process media provider. It checks that the create button shows and that the
 * album pager has one page. It prints every visible text, then draws the whole window into a PNG.
 * Native graphics mode makes both the photo JPEGs and the window drawing produce real pixels.
 */
package com.weltaza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInWebServer;

/**
 * The app's start: the launcher activity as Android starts it, with the manifest's Application
 * and storage permission granted, its web servers stood in for by StandInWebServer. Prints the texts on screen and writes target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeScreenTest {

    @Test
    public void homeScreenShows() throws Exception {
        // Started first, so the requests the activity makes during setup are answered.
        StandInWebServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so it goes on without asking for storage access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's photos: the media store stand-in lists these placeholder pictures.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // One colour per photo: photo i + 1 is filled with colors[i].
        int[] colors = {0xffe53935, 0xff43a047, 0xff1e88e5};
        for (int i = 0; i < colors.length; i++) {
            // Gives photo1.jpg to photo3.jpg under DCIM/Camera on external storage; mkdirs creates
            // the folder on the first pass and does nothing after.
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo" + (i + 1) + ".jpg");
            photo.getParentFile().mkdirs();
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            // try-with-resources closes each file before the activity can read it.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // setup() runs create, start and resume, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during start-up before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // isShown is true only when the button and all of its ancestors are visible.
        assertTrue(activity.findViewById(R.id.ivBtnCreate).isShown());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertNotNull(pager.getAdapter());
        assertEquals(1, pager.getAdapter().getCount());

        // The bitmap takes the decor view's laid-out size, so the PNG holds the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, so the PNG lands under the working directory of the test run.
        File png = new File("target/home-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints each visible, non-empty text in child order. A hidden
     * view ends the walk of its whole subtree, since isShown is false for it and for every child
     * under it.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

package com.weltaza.video.images.tovideo;


import android.os.Environment;

import com.android.providers.media.MediaProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Puts photos on the device, registers the media store stand-in and resets what MainActivity resets. */
public abstract class AlbumTestBase {

    /**
     * The external storage root of the test device; photos are written below it.
     */
    protected File sdcard;

    @Before
    public void putPhotosOnDevice() throws Exception {
        sdcard = Environment.getExternalStorageDirectory();
        photo("DCIM/Camera/a.jpg", Color.RED);
        photo("DCIM/Camera/b.jpg", Color.GREEN);
        photo("Pictures/Party/c.jpg", Color.BLUE);
        // MediaStore URIs use the "media" authority, so queries through the content resolver reach
        // this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // These AppUtils lists are static and outlive a single test, so each test starts them
        // empty.
        AppUtils.albums.clear();
        AppUtils.imageItems.clear();
        AppUtils.editPackItems.clear();
        AppUtils.progress = 0;
        // MainActivity's SquareWidthSetter stores the frame size before any of these screens open.
        PreferenceManager.setSquareWidth(240);
    }

    @After
    public void releaseImageLoader() {
        // ImageLoader is a process-wide singleton. Destroying it lets the next test's screens
        // initialise it again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Writes an 80×60 solid-colour JPEG, creating its folders. The parent folder's name is what
     * the album list shows.
     */
    protected void photo(String path, Color color) throws Exception {
        File file = new File(sdcard, path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 80, 60);
        ImageIO.write(image, "jpg", file);
    }

    /** Runs the main looper (and the clock) until the condition holds, while background tasks work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        LocalHttp.waitFor(condition);
        // LocalHttp.waitFor returns quietly on timeout; this one turns a timeout into a failure.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }
}

package com.weltaza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /**
     * Robolectric creates the manifest's Application and runs its onCreate before the test body.
     */
    @Test
    public void manifestApplicationStartsOnStandIns() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's Application is a PreferenceManager, and VideoMakerApp.getInstance()
        // returns that same object.
        assertTrue(app instanceof PreferenceManager);
        assertSame(app, VideoMakerApp.getInstance());
        // onCreate measured the screen (half height is kept) and opened the preferences.
        assertTrue(VideoMakerApp.screenWidth > 0 && VideoMakerApp.screenHeight > 0);
        // A stored counter reads back.
        PreferenceManager.setCounter(3);
        assertEquals(3, PreferenceManager.getCounter());
        // The FFmpeg stand-in linked the machine's ffmpeg where the app runs it from.
        assertTrue(new File(FileUtils.getFFmpeg(app)).canExecute());
    }
}

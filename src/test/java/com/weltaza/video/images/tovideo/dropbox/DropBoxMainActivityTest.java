/*
 * Checks, under Robolectric, that the Dropbox screen copies selected files into a temp folder on
 * external storage, adds each copy to the shared album list, and finishes with RESULT_OK and a
 * count of the files it kept. Both tests seed static lists in AppUtils, build the activity, then
 * pump the main looper until the activity finishes. The @After method empties those lists
 * afterwards.
 */
package com.weltaza.video.images.tovideo.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DropBoxMainActivityTest {

    /**
     * selectedPaths, dropboxFiles and dropboxItems are static and outlive each test, so clearing
     * them keeps the next test's counts starting from zero.
     */
    @After
    public void clearSelection() {
        AppUtils.selectedPaths.clear();
        AppUtils.dropboxFiles.clear();
        AppUtils.dropboxItems.clear();
    }

    @Test
    public void chosenDropboxFilesAreCopiedToTempAndCountedBackToTheAlbumList() throws Exception {
        // The stand-in's Dropbox is the folder stubs/dropbox.
        AppUtils.selectedPaths.add("/Photos/cake.png");
        // The entry's size of 4 is expected back as the copied item's position, which the later
        // position assertion checks.
        FileEntry entry = new FileEntry();
        entry.size = 4;
        AppUtils.dropboxFiles.add(entry);

        Activity activity = Robolectric.buildActivity(DropBoxMainActivity.class).setup().get();
        // Up to 100 rounds of 20 ms, about two seconds in all, stopping early once the activity
        // finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File copy = new File(Environment.getExternalStorageDirectory(), "temp/cake.png");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/dropbox/Photos/cake.png")), Files.readAllBytes(copy.toPath()));
        // The copy's folder is also expected to hold a .nomedia file.
        assertTrue(new File(copy.getParentFile(), ".nomedia").exists());
        assertEquals(1, AppUtils.dropboxItems.size());
        assertEquals(copy.getAbsolutePath(), AppUtils.dropboxItems.get(0).path);
        assertEquals(4, AppUtils.dropboxItems.get(0).position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("count", 0));
    }

    @Test
    public void aFileThatCannotBeFetchedIsNeitherKeptNorCounted() throws Exception {
        AppUtils.selectedPaths.add("/Photos/gone.png");
        // A default FileEntry paired with a path that has no file: nothing is copied, and the
        // count extra must be 0, not the -1 given as the lookup's default.
        AppUtils.dropboxFiles.add(new FileEntry());

        Activity activity = Robolectric.buildActivity(DropBoxMainActivity.class).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp/gone.png").exists());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("count", -1));
    }
}

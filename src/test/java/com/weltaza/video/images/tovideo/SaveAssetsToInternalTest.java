/*
 * Checks that SaveAssetsToInternal adds no path to VideoMakerApp.imagePaths when its folder on
 * external storage is blocked by a plain file of the same name.
 */
package com.weltaza.video.images.tovideo;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.weltaza.video.images.tovideo.app.VideoMakerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SaveAssetsToInternalTest {

    @Test
    public void themeImagesThatCannotBeWrittenRegisterNoPath() throws Exception {
        // A plain file where the app folder should be: no theme image can be written below it.
        new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker").createNewFile();
        // imagePaths is static, so it is emptied first to make the empty-list check depend only on
        // this run.
        VideoMakerApp.imagePaths.clear();
        // The assertion follows startCommand with no wait, so it checks the list as it stands
        // right after the command returns.
        Robolectric.buildService(SaveAssetsToInternal.class).create().startCommand(0, 1);
        assertEquals(Collections.emptyList(), VideoMakerApp.imagePaths);
    }
}

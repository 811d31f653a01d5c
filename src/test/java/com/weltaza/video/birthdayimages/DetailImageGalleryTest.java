/*
 * Runs DetailImageGallery under Robolectric against the local server started by StandInWebServer.
 * Every test goes through open(), which builds the activity for the Brother category and lays out
 * its RecyclerView so that rows have view holders to click. After each click on a row's save or
 * share control, idling the main looper lets the download's result reach the activity. The test
 * then checks the activity's savedFile field, its dialogs, its toasts and the intents it started.
 */
package com.weltaza.video.birthdayimages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWebServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailImageGalleryTest {
    /** The first picture of the stand-in server's list, which serves every category. */
    private static final File IMAGE = new File("stubs/standin/data/greetings.example/images/greeting1.png");

    @Before
    public void setUp() throws Exception {
        // The server has to be running before open() builds the activity, because the three rows
        // the first test counts come from it.
        StandInWebServer.start();
        // AsyncTask background work now runs on the thread that calls execute, so only the results
        // it posts stay queued on the main looper, and the idle() calls drain them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted on the shadow application, so any check for permission to write external storage
        // passes without a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the Brother category, as the gallery's grid does, with its list laid out. */
    private DetailImageGallery open(RecyclerView[] list) {
        // cate_name becomes the action bar title that the first test checks.
        Intent intent = new Intent().putExtra("cate_id", "7").putExtra("cate_name", "Brother");
        DetailImageGallery activity = Robolectric.buildActivity(DetailImageGallery.class, intent).setup().get();
        // Runs the work posted while the activity starts, including delivery of the image list,
        // before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array serves as an out-parameter, so the helper can hand back both the
        // activity and its list.
        list[0] = (RecyclerView) activity.findViewById(R.id.rv_imgGallery);
        list[0].measure(0, 0);
        // Measuring with unspecified specs and laying out into a 480x800 box makes the adapter
        // bind its first rows, so findViewHolderForAdapterPosition returns holders for positions 0
        // and 1 instead of null.
        list[0].layout(0, 0, 480, 800);
        return activity;
    }

    @Test
    public void categoryListsTheServersImagesAndBadJsonParsesToNothing() {
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = open(list);
        assertEquals("Brother", activity.getSupportActionBar().getTitle());
        // Three rows, one for each picture the server lists for this category.
        assertEquals(3, list[0].getAdapter().getItemCount());
        // A body that is not JSON, such as an HTML error page, yields an empty list rather than an
        // exception.
        assertEquals(0, activity.parseImageList("<html>error</html>").size());
    }

    @Test
    public void saveDownloadsTheImageAndShowsItsPath() throws IOException {
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = open(list);
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSaveImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity sets savedFile once the download is written; the file sits in a folder
        // named birthday.
        assertEquals("birthday", activity.savedFile.getParentFile().getName());
        // Byte-for-byte equality shows the file holds exactly the server's first image.
        assertArrayEquals(Files.readAllBytes(IMAGE.toPath()), Files.readAllBytes(activity.savedFile.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message ends with the full path of the saved file.
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .endsWith(activity.savedFile.toString()));
    }

    @Test
    public void aSaveOrShareThatCannotGetTheImageSaysSoAndSharesNothing() throws IOException {
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = open(list);
        // A picture the server no longer has.
        activity.images.set(0, "https://greetings.example/images/removed.png");
        // Share on row 0 now asks for the replaced URL, which the server does not serve.
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvShareImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No chooser is started when the download fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // list() returns null for a missing folder, so this passes only if the birthday folder
        // exists and the failed download left no file in it.
        assertEquals(0, new File(activity.getFilesDir(), "birthday").list().length);

        // A card whose birthday folder cannot be made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // createTempFile makes a plain file, so the storage root sits beneath a file and no folder
        // can be created under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("storage", ""), "sdcard").toPath());
        // With storage reported as mounted, the save from row 1 goes to that root and cannot make
        // its folder.
        list[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvSaveImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must already be dismissed, and the same failure toast must be shown.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndWhatsAppDownloadTheImageAndOpenAChooser() throws IOException {
        FileProviderRoots.forget();
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = open(list);
        // Both share buttons must behave the same on row 0; getNextStartedActivity removes the
        // intent it returns, so the second pass sees only the second chooser.
        for (int button : new int[]{R.id.tvShareImg, R.id.txtWhatsAppShare}) {
            list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the real send intent as its EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream is a content URI under the app's file provider authority, not a file
            // path.
            assertEquals("com.weltaza.video.provider", stream.getAuthority());
            // Each pass rewrites savedFile with the same server image.
            assertArrayEquals(Files.readAllBytes(IMAGE.toPath()), Files.readAllBytes(activity.savedFile.toPath()));
        }
    }
}

/*
 * Drives the home screen's saved-video list through Robolectric against real files on the emulated
 * external storage. Each test creates empty .mp4 files, starts the media provider under the
 * authority "media" and grants write storage permission, and only then builds MainActivity, so the
 * list reads the folder on its first load. The helpers list and card measure and lay out the
 * RecyclerView again on every call. That is what lets findViewHolderForAdapterPosition return rows
 * after the adapter changes. Between tests, FileProviderRoots.forget runs and the shared image
 * loader is destroyed.
 */
package com.weltaza.video.images.tovideo.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.VideoViewActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    /**
     * Runs before every test, ahead of the share check that expects a content URI on the app's
     * provider.
     */
    @Before
    public void forgetFileProviderRoots() {
        FileProviderRoots.forget();
    }

    /**
     * Destroying the ImageLoader singleton after each test lets the next MainActivity configure it
     * again, instead of finding it still tied to a finished test's context.
     */
    @After
    public void releaseImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /**
     * Robolectric binds no rows without an explicit measure and layout, so
     * findViewHolderForAdapterPosition would return null. The exact 4000 by 800 px size is large
     * enough for the positions the tests read. Calling this again after a delete lays the list out
     * with the adapter's new contents.
     */
    private static RecyclerView list(MainActivity home) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.viewpager).findViewById(R.id.rvAlubmPhotos);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 800);
        return list;
    }

    /**
     * Returns a child view of the row at position; a row that is not laid out makes this throw a
     * NullPointerException.
     */
    private static View card(MainActivity home, int position, int id) {
        return list(home).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void savedVideosAreListedNewestFirstAndCanBePlayedSharedAndDeleted() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker");
        app.mkdirs();
        File older = new File(app, "party.mp4");
        File newer = new File(app, "cake.mp4");
        older.createNewFile();
        newer.createNewFile();
        // Modification times of 1,000,000 and 2,000,000 ms make cake.mp4 the newer file, so it
        // must appear at position 0.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // A video outside the app folder: it must not be counted in the list, and the deletes
        // below must not touch it.
        new File(Environment.getExternalStorageDirectory(), "Movies").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4").createNewFile();
        // The media provider is created before the activity, so the activity finds it under the
        // "media" authority.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list lives in a ViewPager page that may appear only after setup returns, so the test
        // waits for it before asserting.
        LocalHttp.waitFor(() -> home.findViewById(R.id.viewpager).findViewById(R.id.rvAlubmPhotos) != null);

        assertEquals(2, list(home).getAdapter().getItemCount());
        // Titles are the file names without the .mp4 extension, newest first.
        assertEquals("cake", ((TextView) card(home, 0, R.id.tvVideoTitle)).getText().toString());
        assertEquals("party", ((TextView) card(home, 1, R.id.tvVideoTitle)).getText().toString());

        card(home, 0, R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // Playing passes the absolute file path under "videourl" and "main" under "fromactivity".
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("videourl"));
        assertEquals("main", play.getStringExtra("fromactivity"));

        card(home, 1, R.id.ivBtnShare).performClick();
        // Sharing is started for a result as a chooser; the real send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The space in the folder name is percent-encoded as %20 in the provider URI.
        assertEquals(Uri.parse("content://com.weltaza.video.provider/external_files/Birthday%20Video%20Maker/party.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting asks for confirmation first; position 0 is cake.mp4, the newer file.
        card(home, 0, R.id.ivBtnDelete).performClick();
        // On the 320 px wide screen the dialog keeps 8 dp off each side: a margin of 8 / 320 of the width.
        assertEquals(8f / 320, ShadowAlertDialog.getLatestDialog().getWindow().getAttributes().horizontalMargin, 1e-6f);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation click before the file
        // and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(home).getAdapter().getItemCount());
        assertEquals("party", ((TextView) card(home, 0, R.id.tvVideoTitle)).getText().toString());

        // Deleting the last video leaves the list empty, and that must bring up the llCreateStroy
        // view.
        card(home, 0, R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llCreateStroy).getVisibility());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4").exists());
    }

    /**
     * Recreating MainActivity, and then detaching and reattaching its pager fragment, must rebuild
     * the list without adding the same files twice: two files must still give a count of 2, not 4.
     */
    @Test
    public void eachVideoIsListedOnceAfterAndroidRecreatesTheHomeAndMakesTheListAgain() throws Exception {
        File app = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker");
        app.mkdirs();
        new File(app, "party.mp4").createNewFile();
        new File(app, "cake.mp4").createNewFile();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        LocalHttp.waitFor(() -> home.findViewById(R.id.viewpager).findViewById(R.id.rvAlubmPhotos) != null);
        assertEquals(2, list(home).getAdapter().getItemCount());

        // The fragment held in the view pager container. Detaching and reattaching it with
        // commitNow destroys and recreates its view synchronously, so the count can be read
        // straight after.
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.viewpager);
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(2, list(home).getAdapter().getItemCount());
    }
}

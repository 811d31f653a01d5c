package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWebServer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioSelectActivityTest {

    /**
     * Runs the full lifecycle through setup, then polls until the list view is in the hierarchy,
     * so callers can look it up without a null check.
     */
    private static AudioSelectActivity open(int mindex) throws InterruptedException {
        AudioSelectActivity activity = Robolectric.buildActivity(AudioSelectActivity.class, new Intent().putExtra("mindex", mindex)).setup().get();
        LocalHttp.waitFor(() -> activity.findViewById(R.id.rvAlubmPhotos) != null);
        return activity;
    }

    /**
     * A RecyclerView creates view holders only after measure and layout, and a test activity has
     * no real window to drive them. Measuring exactly at 480 by 2000 and laying out at that size
     * binds the rows that fit. Calling this again after the adapter changes runs layout again, so
     * fresh rows are bound before they are read.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvAlubmPhotos);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not bound, so this
     * throws NullPointerException unless the caller has first waited for that holder.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvDisplayName)).getText().toString();
    }

    /**
     * mkdirs creates the folder when it is missing and leaves an existing one alone, so tests can
     * call this more than once.
     */
    private static File musicFolder() {
        File music = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/music");
        music.mkdirs();
        return music;
    }

    @Test
    public void onlineSongIsDownloadedIntoTheMusicFolderAndReturnedToTheMaker() throws Exception {
        // One local file plus two served songs gives three rows, with the local file first; the
        // wait also requires row 2 to be bound before its title is read.
        File music = musicFolder();
        new File(music, "local_song.mp3").createNewFile();
        StandInWebServer.start();
        AudioSelectActivity activity = open(0);
        LocalHttp.waitFor(() -> list(activity).getAdapter().getItemCount() == 3 && list(activity).findViewHolderForAdapterPosition(2) != null);
        RecyclerView list = list(activity);
        assertEquals("local_song.mp3", name(list, 0));
        assertEquals("happy_day.mp3", name(list, 1));
        assertEquals("party_time.mp3", name(list, 2));
        // Only served songs that are not yet on disk show a download button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ivBtnDownload).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ivBtnDownload).getVisibility());

        row(list, 1).findViewById(R.id.ivBtnDownload).performClick();
        File song = new File(music, "happy_day.mp3");
        LocalHttp.waitFor(() -> row(list(activity), 1).findViewById(R.id.ivBtnDownload).getVisibility() == View.GONE);
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/www.tunehost.example/vm/anniversarysongs/happy_day.mp3").toPath()),
                Files.readAllBytes(song.toPath()));

        // Once the file is on disk, tapping the cell finishes with RESULT_OK. "audiopath" is the
        // saved file, and "audioname" is its name without ".mp3", e.g. happy_day.
        row(list(activity), 1).findViewById(R.id.rlGridCell).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(song.getPath(), shadowOf(activity).getResultIntent().getStringExtra("audiopath"));
        assertEquals("happy_day", shadowOf(activity).getResultIntent().getStringExtra("audioname"));
    }

    @Test
    public void songNotYetDownloadedCannotBeChosenAndFailedDownloadsSaveNothing() throws Exception {
        File music = musicFolder();
        StandInWebServer.start();
        AudioSelectActivity activity = open(0);
        // The music folder is empty here, so only the two served songs are listed.
        LocalHttp.waitFor(() -> list(activity).getAdapter().getItemCount() == 2 && list(activity).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = list(activity);
        // Tapping a song that has not been downloaded must leave the screen open.
        row(list, 1).findViewById(R.id.rlGridCell).performClick();
        assertFalse(activity.isFinishing());

        // party_time.mp3 is listed by the service but the host has no such file.
        row(list, 1).findViewById(R.id.ivBtnDownload).performClick();
        // The error arrives asynchronously, so the test waits for the toast text. Afterwards the
        // button must still be offered and no partial file may remain.
        LocalHttp.waitFor(() -> "File Download Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("File Download Error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(list(activity), 1).findViewById(R.id.ivBtnDownload).getVisibility());
        assertFalse(new File(music, "party_time.mp3").exists());
    }

    @Test
    public void deviceSongsAreFilteredBySearchAndReturnedToTheMaker() throws Exception {
        // Three files are created, but the wav under espeak-data must not be listed, so the
        // expected count is 2. Device rows show the title without its extension.
        File sdcard = Environment.getExternalStorageDirectory();
        new File(sdcard, "Music").mkdirs();
        new File(sdcard, "Music/Rain Song.mp3").createNewFile();
        new File(sdcard, "Music/Sunny Day.m4a").createNewFile();
        new File(sdcard, "espeak-data/scratch").mkdirs();
        new File(sdcard, "espeak-data/scratch/voice.wav").createNewFile();
        // Registers the media provider under the "media" authority so the device list has a
        // provider to query.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        AudioSelectActivity activity = open(1);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rain Song", name(list, 0));
        assertEquals("Sunny Day", name(list, 1));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Expanding the search action creates its SearchView. setQuery with submit false filters
        // as the text changes, and "sunny" keeps only "Sunny Day", whatever the case.
        toolbar.getMenu().performIdentifierAction(R.id.action_search1, 0);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search1));
        search.setQuery("sunny", false);
        LocalHttp.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
        list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sunny Day", name(list, 0));

        // The chosen device song is returned by its absolute path and its title.
        row(list, 0).findViewById(R.id.rlGridCell).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(sdcard, "Music/Sunny Day.m4a").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("audiopath"));
        assertEquals("Sunny Day", shadowOf(activity).getResultIntent().getStringExtra("audioname"));
    }

    @Test
    public void bothSongListsAreBuiltAgainWhenAndroidRecreatesThem() throws Exception {
        new File(musicFolder(), "local_song.mp3").createNewFile();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        StandInWebServer.start();
        // The online list names the file, the device list the song's title.
        String[] firstSong = {"local_song.mp3", "local_song"};
        for (int mindex = 0; mindex < 2; mindex++) {
            // recreate destroys and rebuilds the activity as a configuration change would, so the
            // assertion checks that the rebuilt screen fills its list again in each mode.
            Activity activity = Robolectric.buildActivity(AudioSelectActivity.class, new Intent().putExtra("mindex", mindex)).setup().recreate().get();
            LocalHttp.waitFor(() -> activity.findViewById(R.id.rvAlubmPhotos) != null);
            assertEquals(firstSong[mindex], name(list(activity), 0));
        }
    }
}

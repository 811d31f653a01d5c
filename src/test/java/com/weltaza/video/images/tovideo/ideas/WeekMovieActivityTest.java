/*
 * Tests the screen that offers this week's camera photos from the media store. Each test creates
 * files under DCIM/Camera on Robolectric's external storage and registers a MediaProvider under
 * the "media" authority, so the activity's queries are answered from those files. One test uses a
 * subclass that keeps the last sorted cursor, to show the activity closes it after reading.
 * Another sets modification times so only two of three photos fall in the week, and checks that
 * Next passes on just the picked one. The last checks scrolled-back cells through a helper that
 * InstaMovieMakerActivityTest also uses.
 */
package com.weltaza.video.images.tovideo.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeekMovieActivityTest {

    /** The media store, keeping the cursor of the last sorted list it handed out. */
    public static class WatchedMediaProvider extends MediaProvider {
        /**
         * Static so the test can read it after the activity is built; each sorted query overwrites
         * it, so it holds the most recent one.
         */
        static Cursor listed;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor rows = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Queries without a sort order leave the saved cursor as it was.
            if (sortOrder != null) listed = rows;
            return rows;
        }
    }

    @Test
    public void theWeeksListIsClosedOnceRead() {
        // Registering the subclass under "media" routes the activity's media queries through the
        // overridden query method.
        Robolectric.buildContentProvider(WatchedMediaProvider.class).create("media");
        Robolectric.buildActivity(WeekMovieActivity.class).setup();
        // If no sorted query ran, listed is still null and this line throws instead of failing the
        // assertion.
        assertTrue(WatchedMediaProvider.listed.isClosed());
    }

    @Test
    public void nextTakesOnlyThePickedPhotosOfThisWeek() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        long now = System.currentTimeMillis();
        // The media store's ids follow its scan: old.jpg 1, week1.jpg 2, week2.jpg 3.
        String[] names = {"old.jpg", "week1.jpg", "week2.jpg"};
        // old.jpg is dated 30 days back (30 × 24 × 3600 × 1000 = 2,592,000,000 ms), outside the
        // week. week1.jpg and week2.jpg are 1 and 2 seconds old, so week1.jpg is the newer of the
        // two.
        long[] modified = {now - 30L * 24 * 3600 * 1000, now - 1000, now - 2000};
        for (int i = 0; i < names.length; i++) {
            File photo = new File(camera, names[i]);
            // The photos are empty files; only their names and modification times matter here.
            photo.createNewFile();
            photo.setLastModified(modified[i]);
        }
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        WeekMovieActivity activity = Robolectric.buildActivity(WeekMovieActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        // Waiting for position 1 means both week cells are bound before one is clicked.
        LocalHttp.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Newest first: the second is week2.jpg.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSelection).performClick();
        activity.findViewById(R.id.ivBtnNext).performClick();

        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppUtils.imageItems.size());
        // The path expected is a content Uri built from the media store id, 3 for week2.jpg, not a
        // file path.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3").toString(),
                AppUtils.imageItems.get(0).path);
    }

    @Test
    public void cellsScrolledBackIntoViewShowAtOnce() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // Thirty empty files with current modification times, so every one falls within the week.
        for (int i = 0; i < 30; i++) {
            new File(camera, "week" + i + ".jpg").createNewFile();
        }
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        WeekMovieActivity activity = Robolectric.buildActivity(WeekMovieActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        LocalHttp.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(30, grid.getAdapter().getItemCount());
        scrollToTheEndAndBack(grid);
    }

    /** Once every cell has popped in, those scrolled back into view are not shrunk to pop in again. */
    static void scrollToTheEndAndBack(RecyclerView grid) {
        // Advancing the main looper clock by a second lets animations started by binding run to
        // their end before the grid is scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 10000 px is far more than the grid's content, and RecyclerView stops at the end, so this
        // reaches the last row.
        grid.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // There is no idle after scrolling back, so a cell that started a new scale animation
        // would still be below 1 when read.
        grid.scrollBy(0, -10000);
        // A zero tolerance means any shrink at all on the rebound first cell fails the test.
        assertEquals(1f, grid.findViewHolderForAdapterPosition(0).itemView.getScaleX(), 0f);
    }
}

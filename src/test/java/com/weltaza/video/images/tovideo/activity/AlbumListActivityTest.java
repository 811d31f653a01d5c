/*
 * Tests the photo-picking flow from the home screen to the arrange screen, using the three photos
 * AlbumTestBase puts on the device: a.jpg and b.jpg in DCIM/Camera, and c.jpg in Pictures/Party.
 * openAlbumList follows the create button to AlbumListActivity and waits until the album rows
 * show. Other tests open an album in DisplayAlbumActivity, mark picks by selection taps or by
 * setting positions, and press Next. Results are read from AppUtils' static albums and imageItems
 * lists, which the base class clears before each test, and from ImageDbHelper's imagedetail table.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.AlbumTestBase;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.item.Album;
import com.weltaza.video.images.tovideo.item.PhotoItem;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest extends AlbumTestBase {

    private AlbumListActivity openAlbumList() throws Exception {
        // Defaults to two albums, Camera and Party, from the base class's photos.
        return openAlbumList(2);
    }

    /** From the home screen's create button, as a new user opens it. */
    private AlbumListActivity openAlbumList(int albums) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ivBtnCreate).performClick();
        // The intent queued by the create button becomes the album list's launch intent, so the
        // list starts with whatever extras the home screen put in it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        // Waits for both the row count and visibility, since the test expects rows to be shown
        // only once the list is revealed.
        waitFor(() -> list.getChildCount() == albums && list.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void albumListShowsTheDevicesAlbumsAfterTheReveal() throws Exception {
        AlbumListActivity activity = openAlbumList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        assertEquals("Camera", text(list.getChildAt(0), R.id.tvAlbumName));
        assertEquals("Party", text(list.getChildAt(1), R.id.tvAlbumName));
        // The first album, Camera, holds a.jpg and b.jpg.
        assertEquals(2, AppUtils.albums.get(0).photos.size());
        activity.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFoldersOfTheSameNameKeepTheirOwnPhotos() throws Exception {
        // d.jpg makes a second folder named Party, this one under DCIM, so three albums are
        // expected and two of them share a name.
        photo("DCIM/Party/d.jpg", Color.YELLOW);
        // The media store lists d.jpg before e.jpg is taken, so e.jpg's newer id sorts ahead of c.jpg.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        photo("DCIM/Party/e.jpg", Color.BLACK);
        openAlbumList(3);
        for (Album album : AppUtils.albums) {
            for (PhotoItem photo : album.photos) {
                // Each photo's bucket id is looked up through its own uri and must equal its
                // album's id, so same-named folders are kept apart by bucket rather than by name.
                Cursor row = resolver.query(photo.uri, new String[]{MediaStore.Images.Media.BUCKET_ID}, null, null, null);
                row.moveToFirst();
                assertEquals(album.albumId, row.getString(0));
            }
        }
    }

    @Test
    public void albumsHaveTheirPhotosAgainAfterNextAndBack() throws Exception {
        // A second AlbumListActivity is built from the first one's intent so that its controller
        // can be driven through stop and restart.
        ActivityController<AlbumListActivity> controller = Robolectric.buildActivity(AlbumListActivity.class, openAlbumList().getIntent()).setup();
        AlbumListActivity albums = controller.get();
        waitFor(() -> AppUtils.albums.size() == 2);
        // Setting a position marks the photo as picked without going through the album screen.
        AppUtils.albums.get(0).photos.get(0).position = 0;
        albums.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(albums).peekNextStartedActivity() != null);
        // Next empties AppUtils.albums, as nextTurnsThePicksIntoClipsInPickOrder shows. Coming
        // back through the lifecycle must therefore load the albums again.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> AppUtils.albums.size() == 2);
        // The reloaded Camera album must have both of its photos again.
        assertEquals(2, AppUtils.albums.get(0).photos.size());
    }

    /** Opens the first album from the list and picks its second photo, then its first. */
    private DisplayAlbumActivity pickTwoInFirstAlbum(AlbumListActivity albums) throws Exception {
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.rvAlbumList);
        list.getChildAt(0).findViewById(R.id.llGridCell).performClick();
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(DisplayAlbumActivity.class.getName(), open.getComponent().getClassName());
        // bucketid is an int extra, 0 for the first row, not the media store's string bucket id.
        assertEquals(0, open.getIntExtra("bucketid", -1));

        DisplayAlbumActivity photos = Robolectric.buildActivity(DisplayAlbumActivity.class, open).setup().get();
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.rvAlubmPhotos);
        // Waits until both Camera photos are bound, because the taps below address cells by child
        // index.
        waitFor(() -> grid.getChildCount() == 2);
        // Tapping child 1 before child 0 makes the second photo the first pick. Later order checks
        // depend on this.
        grid.getChildAt(1).findViewById(R.id.ivSelection).performClick();
        grid.getChildAt(0).findViewById(R.id.ivSelection).performClick();
        // The title counts the picks in this album, so two taps give Photos (2).
        assertEquals("Photos (2)", ((TextView) photos.findViewById(R.id.toolbar_title)).getText().toString());
        return photos;
    }

    @Test
    public void pickedPhotosOfAnAlbumShowInTitleAndBadge() throws Exception {
        // The arrange screen's Import opens the list again.
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, openAlbumList().getIntent()).setup().get();
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.rvAlbumList);
        // The new instance loads its own rows, so the wait repeats even though openAlbumList
        // already waited on the first instance.
        waitFor(() -> list.getChildCount() == 2 && list.getVisibility() == View.VISIBLE);
        DisplayAlbumActivity photos = pickTwoInFirstAlbum(albums);
        Intent open = photos.getIntent();
        // Pressing back from the photo grid must report RESULT_OK to the list.
        photos.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        // Robolectric does not deliver results by itself, so the result is handed to the list with
        // the intent that opened the grid. The Camera row's badge must then read 2.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> "2".equals(text(list.getChildAt(0), R.id.tvCount)));
    }

    @Test
    public void nextTurnsThePicksIntoClipsInPickOrder() throws Exception {
        AlbumListActivity albums = openAlbumList();
        // b.jpg (second in the album) is picked before a.jpg.
        AppUtils.albums.get(0).photos.get(1).position = 5;
        // A lower position means an earlier pick, so 5 for b.jpg comes before 6 for a.jpg.
        AppUtils.albums.get(0).photos.get(0).position = 6;
        albums.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(albums).peekNextStartedActivity() != null);

        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AppUtils.imageItems.size());
        // Next moves the picks into imageItems and empties the album list.
        assertEquals(0, AppUtils.albums.size());
        assertTrue(AppUtils.imageItems.get(0).position < AppUtils.imageItems.get(1).position);
        // Ordering the rows by imgpos puts the earliest pick first, and that must match the first
        // clip's path.
        Cursor rows = new ImageDbHelper(albums).getReadableDatabase().rawQuery("SELECT imguri FROM imagedetail ORDER BY imgpos", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(AppUtils.imageItems.get(0).path, rows.getString(0));
    }

    @Test
    public void nextOnAnAlbumsPhotosOpensTheArrangeScreenInPickOrder() throws Exception {
        DisplayAlbumActivity photos = pickTwoInFirstAlbum(openAlbumList());
        // This is b.jpg's uri, the photo picked first in pickTwoInFirstAlbum, so it must lead
        // imageItems.
        String second = AppUtils.albums.get(0).photos.get(1).uri.toString();
        photos.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(photos).peekNextStartedActivity() != null);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppUtils.imageItems.size());
        assertEquals(second, AppUtils.imageItems.get(0).path);
    }

    @Test
    public void nextOnAnAlbumsPhotosWorksAgainAfterAnEmptyTry() throws Exception {
        AlbumListActivity albums = openAlbumList();
        ((RecyclerView) albums.findViewById(R.id.rvAlbumList)).getChildAt(0).findViewById(R.id.llGridCell).performClick();
        DisplayAlbumActivity photos = Robolectric.buildActivity(DisplayAlbumActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        // Next with nothing picked should leave the screen open with a toast. The rest of the test
        // checks that a later pick can still move on.
        photos.findViewById(R.id.ivBtnNext).performClick();
        // String.valueOf turns a missing toast's null text into "null", so the check never throws
        // while it waits.
        waitFor(() -> "Select At Least One Image".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.rvAlubmPhotos);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.ivSelection).performClick();
        photos.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(photos).peekNextStartedActivity() != null);
        assertEquals(SelectImageActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextWithoutPicksKeepsTheScreen() throws Exception {
        AlbumListActivity albums = openAlbumList();
        albums.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> "Select At Least One Image".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Nothing was started and the albums were not emptied, unlike a Next that has picks.
        assertEquals(null, shadowOf(albums).getNextStartedActivity());
        assertEquals(2, AppUtils.albums.size());
    }
}

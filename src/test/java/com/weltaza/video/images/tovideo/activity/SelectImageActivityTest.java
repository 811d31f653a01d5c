/*
 * Tests the arrange screen, where chosen photos are ordered before a video is made. arrange seeds
 * clips into the ImageDbHelper database and optionally into the static AppUtils.imageItems list,
 * then opens SelectImageActivity and waits until the static SelectImageActivity.dragGrid shows one
 * child per photo. The tests drag thumbnails, touch their corners, press Next and back, and then
 * inspect imageItems, child tags, database rows, started intents and files under the app folder.
 * waitFor comes from AlbumTestBase.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.editpack.PhotoEditorActivity;
import com.weltaza.video.images.tovideo.AlbumTestBase;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.DraggableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest extends AlbumTestBase {

    /** The arrange screen as the album screens' Next opens it, with the device's first photos as clips. */
    private SelectImageActivity arrange(int photos) throws Exception {
        return arrange(photos, true);
    }

    /**
     * Clip i gets sequence i, slot and media id i + 1, and position i; with photos = 2, that is
     * ids 1 and 2 at positions 0 and 1. When inMemory is false, the database alone holds the
     * clips, so the screen has to load them from there.
     */
    private SelectImageActivity arrange(int photos, boolean inMemory) throws Exception {
        ImageDbHelper db = new ImageDbHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < photos; i++) {
            VideoClip clip = new VideoClip();
            clip.sequence = i;
            clip.slot = i + 1;
            clip.path = "content://media/external/images/media/" + (i + 1);
            clip.group = -1;
            clip.position = i;
            db.insertImage(clip);
            if (inMemory) AppUtils.imageItems.add(clip);
        }
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, new Intent()).setup().get();
        waitFor(() -> SelectImageActivity.dragGrid.getChildCount() == photos);
        return activity;
    }

    /**
     * Dispatches a single event straight to the view, with the down time equal to the event time.
     * x and y are in the view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Returns the midpoint of the child's bounds in grid coordinates, e.g. left 0 and right 160
     * give 80; x picks the horizontal axis.
     */
    private static float centre(DraggableGridView grid, int i, boolean x) {
        View child = grid.getChildAt(i);
        return x ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
    }

    private static File appFolder() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "Birthday Video Maker");
    }

    @Test
    public void draggingReordersClipsAndTheirDatabasePositions() throws Exception {
        arrange(3);
        DraggableGridView grid = SelectImageActivity.dragGrid;
        String first = AppUtils.imageItems.get(0).path;
        // Advances the main looper by one second with the finger still down, so work delayed by
        // the down event runs before the move.
        touch(grid, MotionEvent.ACTION_DOWN, centre(grid, 0, true), centre(grid, 0, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, centre(grid, 1, true), centre(grid, 1, false));
        touch(grid, MotionEvent.ACTION_UP, centre(grid, 2, true), centre(grid, 2, false));

        // Dropping the first clip on the third cell moves it to index 2. Tags are renumbered 0 to
        // 2 in grid order, and the clip's imgpos row becomes 2.
        assertEquals(first, AppUtils.imageItems.get(2).path);
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i), String.valueOf(grid.getChildAt(i).getTag()));
        }
        Cursor row = new ImageDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT imgpos FROM imagedetail WHERE imguri = ?", new String[]{first});
        row.moveToFirst();
        assertEquals(2, row.getInt(0));
    }

    @Test
    public void thumbnailCornersEditAndDeleteAndToolbarImports() throws Exception {
        SelectImageActivity activity = arrange(3);
        View second = SelectImageActivity.dragGrid.getChildAt(1);
        int size = second.getWidth();
        // The bottom-left corner of a thumbnail opens the photo editor for that clip's position,
        // here 1.
        touch(second, MotionEvent.ACTION_DOWN, 2, size - 2);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("position", -1));

        String third = AppUtils.imageItems.get(2).path;
        // The bottom-right corner asks for confirmation. Confirming removes the clip, the third
        // clip moves up to index 1, and the tags are renumbered to match.
        touch(second, MotionEvent.ACTION_DOWN, size - 2, size - 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppUtils.imageItems.size() == 2);
        assertEquals(third, AppUtils.imageItems.get(1).path);
        assertEquals("1", String.valueOf(SelectImageActivity.dragGrid.getChildAt(1).getTag()));

        // The toolbar's insert button opens the album list for a result, so added photos come back
        // to this screen.
        activity.insertButton.performClick();
        Intent importPhotos = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumListActivity.class.getName(), importPhotos.getComponent().getClassName());
    }

    @Test
    public void nextWritesTheFramesAndOpensTheVideoMaker() throws Exception {
        SelectImageActivity activity = arrange(2);
        // Frame writing runs asynchronously, so the test waits for the video maker intent. Frames
        // are numbered from 1, e.g. frame_00001 and frame_00002 for two clips, with a .nomedia
        // file beside them.
        activity.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VideoMakerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File frames = new File(appFolder(), "QyzxcTmp");
        assertTrue(new File(frames, "frame_00001.jpg").length() > 0);
        assertTrue(new File(frames, "frame_00002.jpg").length() > 0);
        assertTrue(new File(frames, ".nomedia").exists());
    }

    @Test
    public void framesAreMadeInAnyImageModeAndAFirstPhotoThatCannotBeReadIsLeftOut() throws Exception {
        // Stores "landscape" under "imgmode" in the "lovevideomaker" preferences before the screen
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("lovevideomaker", 0).edit().putString("imgmode", "landscape").commit();
        VideoClip gone = new VideoClip();
        gone.path = "content://media/external/images/media/99";
        gone.group = -1;
        // The unreadable clip sits at index 0, ahead of the two seeded ones. Since arrange waits
        // for two children, it must be left out, and the first child carries tag "1".
        AppUtils.imageItems.add(gone);
        arrange(2);
        assertEquals("1", String.valueOf(SelectImageActivity.dragGrid.getChildAt(0).getTag()));
    }

    @Test
    public void emptyClipListIsReloadedFromTheDatabase() throws Exception {
        // With the in-memory list left empty, the screen must reload both clips from the database
        // in order.
        arrange(2, false);
        assertEquals("content://media/external/images/media/2", AppUtils.imageItems.get(1).path);
    }

    @Test
    public void nextNeedsTwoPhotos() throws Exception {
        // A single clip must produce the toast and start nothing.
        SelectImageActivity activity = arrange(1);
        activity.findViewById(R.id.ivBtnNext).performClick();
        assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backSavesTheDraftUnderAFreeName() throws Exception {
        SelectImageActivity activity = arrange(2);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edDraftName);
        assertTrue(name.getText().toString().startsWith("Draft "));

        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        new File(appFolder(), "Taken").mkdirs();
        name.setText("Taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());

        name.setText("Party");
        dialog.findViewById(R.id.tvSave).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File draft = new File(appFolder(), "Party");
        for (String frame : new String[]{"frame_00000.jpg", "frame_00001.jpg", "frame_00002.jpg"}) {
            assertTrue(frame, new File(draft, frame).length() > 0);
        }
    }
}

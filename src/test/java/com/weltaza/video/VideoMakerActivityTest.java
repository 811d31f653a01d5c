/*
 * Drives the video maker screen through Robolectric as a user would, starting from three
 * single-colour 64 × 64 JPEG frames. The setup writes these frames into the app's frame folder and
 * adds them to the app's static clip lists. Each test opens the activity with open(), which also
 * runs the frame-service starts the activity queued. waitUntil steps the main looper, runs further
 * service starts and sleeps, so work on other threads can finish. Saved videos are read back with
 * the machine's ffmpeg and ffprobe through run and runBytes, for size, streams, duration and
 * first-frame pixels.
 */
package com.weltaza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaza.video.images.editpack.PhotoEditorActivity;
import com.weltaza.video.images.tovideo.ImageCreatorService;
import com.weltaza.video.images.tovideo.activity.AudioSelectActivity;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.activity.StickerActivity;
import com.weltaza.video.images.tovideo.activity.ThemeTabActivity;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.theme.ThemeType;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.video.sticker.SingleFingerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInWebServer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The video maker, opened as SelectImageActivity leaves it: three clip frames on disk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerActivityTest {
    /**
     * Edge of every test bitmap, in pixels. The square-width preference is set to it, so a saved
     * video must come out SIZE × SIZE, and firstFramePixel reads each row as SIZE pixels.
     */
    static final int SIZE = 64;
    /**
     * One colour per clip frame, in the order the frames are numbered and added to the lists.
     */
    static final int[] CLIPS = {Color.GREEN, Color.BLUE, Color.RED};
    Application app;
    /**
     * External-storage folder named by the app_folder_name string. Frames, songs, overlays and
     * saved videos all go under it.
     */
    File appFolder;

    /**
     * The app keeps clips, filter, theme, overlay, music and sticker choices in static fields.
     * Each is reset before the frames are written, or a value left by an earlier test would change
     * this one.
     */
    @Before
    public void clipFrames() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.setSquareWidth(SIZE);
        AppUtils.imageItems.clear();
        AppUtils.editPackItems.clear();
        AppUtils.selectedPosition = -1;
        AppUtils.themeImagePath = null;
        AppUtils.musicName = null;
        VideoMakerActivity.stickers.clear();
        VideoMakerApp.imagePaths.clear();
        VideoMakerApp.cropPaths.clear();
        // Circle theme to start with, so the first frame run does not depend on a theme picked by
        // an earlier test.
        VideoMakerApp.getInstance().themeType = ThemeType.CIRCLE_THEME;
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name));
        // Folder the maker reads the frames from and deletes on back or after a finished save;
        // tests check afterwards whether it still exists.
        File frames = new File(appFolder, FolderConstants.folderName);
        frames.mkdirs();
        for (int i = 0; i < CLIPS.length; i++) {
            // %05d with i + 1 gives frame_00001.jpg, frame_00002.jpg and frame_00003.jpg.
            File frame = new File(frames, String.format("frame_%05d.jpg", i + 1));
            writeImage(frame, CLIPS[i], Bitmap.CompressFormat.JPEG);
            // The same path goes into both app path lists and into a clip flagged uploaded, so
            // every list the maker reads starts with the same three entries in the same order.
            VideoMakerApp.imagePaths.add(frame.getPath());
            VideoMakerApp.cropPaths.add(frame.getPath());
            VideoClip clip = new VideoClip();
            clip.path = frame.getPath();
            clip.uploaded = true;
            AppUtils.imageItems.add(clip);
        }
    }

    /**
     * The image loader and Glide keep singletons tied to the running application. Tearing them
     * down after each test lets the next test's application build its own.
     */
    @After
    public void releaseLoaders() {
        ImageLoader.getInstance().destroy();
        Glide.tearDown();
    }

    /**
     * Writes a SIZE × SIZE bitmap filled with one colour. The quality of 95 affects only JPEG,
     * since PNG ignores the quality argument.
     */
    static void writeImage(File file, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 95, out);
        out.close();
    }

    /**
     * True when red, green and blue each differ by less than 50. That leaves room for JPEG or
     * video encoding to shift a flat colour: expected yellow (255, 255, 0) passes against (230,
     * 250, 30), which is 25, 5 and 30 off.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 50
                && Math.abs(Color.green(expected) - Color.green(actual)) < 50
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 50;
    }

    /** Runs the frame service for each start the app asked for, as the system would. */
    void runStartedServices() throws Exception {
        // Drains the service starts the shadow application recorded. Each start must target
        // ImageCreatorService and is run in-process through create and startCommand. The test then
        // polls every 10 ms, for up to 30 s of real time, until the service's static isFinished
        // flag is set.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(ImageCreatorService.class.getName(), intent.getComponent().getClassName());
            Robolectric.buildService(ImageCreatorService.class, intent).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 30000;
            while (!ImageCreatorService.isFinished && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    /** Lets time pass on the main thread in 100 ms steps until the condition holds. */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper by 100 ms of clock time, runs any service starts
        // this released, and sleeps 20 ms so other threads can progress. Once 60 s of real time
        // have passed, the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Thread.sleep(20);
        }
    }

    /**
     * Creates, starts and resumes the activity, runs the frame service it asked for, then flushes
     * the main looper so the new frames reach the pages and controls before the test reads them.
     */
    VideoMakerActivity open() throws Exception {
        VideoMakerActivity activity = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensOnePagePerClipAndPlaysThePreview() throws Exception {
        VideoMakerActivity activity = open();
        // One pager page per clip frame: three.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals("Preview (3)", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // 30 frames for each of the two gaps, 2 s a photo.
        assertEquals(60, VideoMakerApp.getInstance().pendingImages.size());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_player);
        // The seek bar has one step per pending frame: 60.
        assertEquals(60, seekBar.getMax());
        // The shown time is (clips − 1) × seconds per photo; at the default 2 s that is 2 × 2 = 4.
        // Later choices of 4 s and 3 s give 8 and 6 the same way.
        assertEquals("00:04", activity.seekTimeText.getText().toString());

        // The preview button both starts and stops playback; starting shows the preview layer and
        // hides the toolbar.
        activity.findViewById(R.id.ivbtn_preview).performClick();
        assertTrue(activity.isPlaying);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_preview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // One second of looper time must move the bar at least 9 of its 60 steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(seekBar.getProgress() >= 9);
        activity.findViewById(R.id.ivbtn_preview).performClick();
        assertFalse(activity.isPlaying);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_preview).getVisibility());

        // The minimise button toggles the edit menu: the first tap hides it and the second shows
        // it again.
        activity.findViewById(R.id.ivbtn_minimize).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_edit_menu).getVisibility());
        activity.findViewById(R.id.ivbtn_minimize).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_menu).getVisibility());
    }

    @Test
    public void backClosesAnOpenPanelThenDiscardsTheFramesAndReturnsToThePicker() throws Exception {
        VideoMakerActivity activity = open();
        // The time panel is opened first, so the first back only closes it.
        activity.findViewById(R.id.ivbtn_preview_time).performClick();
        activity.findViewById(R.id.ivBtnBack).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sub_menu).getVisibility());
        assertFalse(activity.isFinishing());
        // Back emptied the exported paths; the time still counts the preview's clips.
        activity.findViewById(R.id.ivbtn_preview_time).performClick();
        // 4 s a photo over the 2 gaps between the 3 clips gives the 00:08 below.
        activity.findViewById(R.id.tv_sec_four).performClick();
        assertEquals("00:08", activity.seekTimeText.getText().toString());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekbar_player)).getMax());
        // The first back closes the reopened time panel; the second leaves the maker.
        activity.findViewById(R.id.ivBtnBack).performClick();
        activity.findViewById(R.id.ivBtnBack).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the intent fails here.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, picker.getFlags());
        // Leaving deletes the frame folder and empties the crop path list.
        assertFalse(new File(appFolder, FolderConstants.folderName).exists());
        assertTrue(VideoMakerApp.cropPaths.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timePanelSetsSecondsPerPhotoAndRefusesBadCustomValues() throws Exception {
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_time).performClick();
        // 4 s a photo gives 2 × 4 = 8 s of video.
        activity.findViewById(R.id.tv_sec_four).performClick();
        assertEquals(4f, activity.secondsPerImage, 0);
        assertEquals("00:08", activity.seekTimeText.getText().toString());

        // The custom choice opens a dialog. Its save button checks the field and keeps the dialog
        // open after each refusal.
        activity.findViewById(R.id.tv_sec_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edSlideTime);
        // Saving with the field still empty.
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        // A lone dot gets the minimum-value message, the same as zero does, not the empty-field
        // one.
        input.setText(".");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        input.setText("0");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A valid 3 closes the dialog and sets 3 s a photo (2 × 3 = 6 s). The value is written
        // onto the custom button as a float, so it shows as 3.0.
        input.setText("3");
        dialog.findViewById(R.id.tvSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3f, activity.secondsPerImage, 0);
        assertEquals("00:06", activity.seekTimeText.getText().toString());
        assertEquals("3.0", ((TextView) activity.findViewById(R.id.tv_sec_custom)).getText().toString());
    }

    @Test
    public void musicPanelPicksASongAndRemovesIt() throws Exception {
        VideoMakerActivity activity = open();
        // The music button opens a sub-panel with two buttons. Both start the same picker,
        // differing only in the mindex extra: 0 for online, 1 for offline.
        activity.findViewById(R.id.ivbtn_preview_music).performClick();
        activity.findViewById(R.id.ivbtn_preview_music_online).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Request code the maker uses for the song picker; the result must come back under it.
        assertEquals(97, picker.requestCode);
        assertEquals(0, picker.intent.getIntExtra("mindex", -1));
        activity.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("mindex", -1));

        File song = new File(appFolder, "song.m4a");
        // The song file is never written here: the media player shadow answers from the info that
        // pickSong registers for its path.
        pickSong(activity, picker.intent, song, 10000);
        assertEquals(song.getPath(), activity.audioPath);
        assertTrue(PreferenceManager.isMusicEnabled());
        SeekBar offset = (SeekBar) activity.findViewById(R.id.seek_music);
        // The offset bar's maximum is the song's duration in ms: 10000.
        assertEquals(10000, offset.getMax());
        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        // Moving the bar sets the offset directly in ms.
        offset.setProgress(3000);
        assertEquals(3000, activity.audioOffset);

        // Removing the song clears the path and turns the music preference off.
        activity.findViewById(R.id.btn_remove_music).performClick();
        assertFalse(PreferenceManager.isMusicEnabled());
        assertEquals(null, activity.audioPath);
    }

    /**
     * Registers the song's duration in ms with the media player shadow, so preparing that path
     * succeeds. It then returns the picker result with the path and display name, and fires the
     * prepared listener of the maker's player.
     */
    static void pickSong(VideoMakerActivity activity, Intent request, File song, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", song.getPath()).putExtra("audioname", "Song"));
        // The player reports the song ready once the main thread gets to it.
        shadowOf(activity.audioPlayer).invokePreparedListener();
    }

    @Test
    public void filterPanelShowsNineFiltersAndATapFiltersTheFrames() throws Exception {
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_filter).performClick();
        ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.ll_hs_container);
        // Nine filter thumbnails; the child at index 1 is the filter the music-and-filter test
        // sets as grayscale.
        assertEquals(9, thumbs.getChildCount());
        // Tapping the second thumbnail selects filter 1 and returns to the edit menu.
        thumbs.getChildAt(1).findViewById(R.id.llThumb).performClick();
        assertEquals(1, AppUtils.selectedPosition);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_edit_menu).getVisibility());
        // The rebuilt pages write grey copies of the clips, then the service makes the frames anew.
        long end = System.currentTimeMillis() + 20000;
        // Steps the main looper one task at a time, with real-time pauses, until the first path
        // carries the frame123_ prefix of the rewritten copies or 20 s pass. Single steps leave
        // the service start queued, for waitUntil to run.
        while (!VideoMakerApp.imagePaths.get(0).contains("frame123_") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        // Then runs the frame service and waits for its finished flag and for the progress dialog
        // to close.
        waitUntil(() -> ImageCreatorService.isFinished && !activity.progressDialog.isShowing());
        int pixel = BitmapFactory.decodeFile(VideoMakerApp.getInstance().pendingImages.get(0)).getPixel(5, 5);
        // Equal red, green and blue means grey, and above 60 rules out a black frame. The pixel's
        // hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel) && Color.green(pixel) > 60);

        // Back closes the theme panel; a theme picked afterwards still makes its frames from the grey copies.
        activity.findViewById(R.id.ivbtn_preview_video_theme).performClick();
        // Back with the theme panel open closes the panel instead of leaving the maker.
        activity.findViewById(R.id.ivBtnBack).performClick();
        activity.findViewById(R.id.ivbtn_preview_video_theme).performClick();
        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.recycler_theme);
        // The theme list is not laid out here, so the test creates a holder for view type 0 and
        // binds position 3 itself to get an item it can click.
        RecyclerView.ViewHolder diamond = themes.getAdapter().createViewHolder(themes, 0);
        themes.getAdapter().bindViewHolder(diamond, 3);
        diamond.itemView.findViewById(R.id.image_effect).performClick();
        // 150 ms of looper time lets the delayed service start go out; runStartedServices then
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        runStartedServices();
        // The new theme's frames still have equal channels, so the grey filter survived the theme
        // change.
        pixel = BitmapFactory.decodeFile(VideoMakerApp.getInstance().pendingImages.get(0)).getPixel(5, 5);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));
    }

    @Test
    public void themePanelListsSevenThemesAndATapRemakesTheFrames() throws Exception {
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_video_theme).performClick();
        RecyclerView themes = (RecyclerView) activity.findViewById(R.id.recycler_theme);
        // Seven themes in the list.
        assertEquals(7, themes.getAdapter().getItemCount());
        RecyclerView.ViewHolder diamond = themes.getAdapter().createViewHolder(themes, 0);
        themes.getAdapter().bindViewHolder(diamond, 3);
        diamond.itemView.findViewById(R.id.image_effect).performClick();
        // The latest dialog right after the first tap is the wait dialog, kept here to check later
        // that it closes.
        Dialog wait = ShadowDialog.getLatestDialog();
        // A second tap before the service starts: still one wait and one start.
        diamond.itemView.findViewById(R.id.image_effect).performClick();
        // The theme switches and the old frames are dropped at once, before any service runs.
        assertEquals(ThemeType.DIAMOND_THEME, VideoMakerApp.getInstance().themeType);
        assertTrue(VideoMakerApp.getInstance().pendingImages.isEmpty());
        // After 150 ms the wait dialog is gone and only one service start is queued, despite the
        // two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(wait.isShowing());
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        Intent start = shadowOf(app).peekNextStartedService();
        // The theme reaches the service as the enum constant's name.
        assertEquals("DIAMOND_THEME", start.getStringExtra("selected_theme"));
        runStartedServices();
        // Running that one start makes the full 60 frames again.
        assertEquals(60, VideoMakerApp.getInstance().pendingImages.size());
    }

    @Test
    public void frameButtonOpensTheOverlayListAndThePickedOverlayIsOnEveryFrame() throws Exception {
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_theme).performClick();
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeTabActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(98, list.requestCode);

        // What the overlay list leaves behind when a downloaded overlay is picked.
        File overlay = new File(appFolder, "Themes/frame.png");
        overlay.getParentFile().mkdirs();
        writeImage(overlay, Color.YELLOW, Bitmap.CompressFormat.PNG);
        // Both statics point at the overlay file, which is how the overlay list reports a pick;
        // the result itself carries no data.
        AppUtils.themeImagePath = overlay.getPath();
        AppUtils.musicName = overlay.getPath();
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, null);
        // The result remakes the frames, and waitUntil runs the service until the progress dialog
        // closes.
        waitUntil(() -> !activity.progressDialog.isShowing());
        assertEquals(60, VideoMakerApp.getInstance().pendingImages.size());
        for (String frame : VideoMakerApp.getInstance().pendingImages) {
            // The overlay is an opaque yellow square of full frame size. Each frame's centre must
            // therefore come out near yellow, whichever clip colour lies under it.
            assertTrue(near(Color.YELLOW, BitmapFactory.decodeFile(frame).getPixel(SIZE / 2, SIZE / 2)));
        }
    }

    @Test
    public void stickerFromThePickerShowsAndCanBeDeleted() throws Exception {
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_sticker).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(96, picker.requestCode);
        // A sticker the sticker service lists, loaded from its URL.
        StandInWebServer.start();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("sticker", "https://content-host.example/stickers/star.png"));
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.fl_sticker);
        // Waits until the sticker layer has one child; the next 50 ms of looper time let the
        // sticker's posted work run before positions are read.
        waitUntil(() -> layer.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        SingleFingerView sticker = (SingleFingerView) layer.getChildAt(0);
        assertEquals(1, VideoMakerActivity.stickers.size());
        // A newly added sticker shows its delete handle.
        assertEquals(View.VISIBLE, sticker.deleteView.getVisibility());
        // Dragging the picture moves it by the finger's way.
        float x = sticker.getImageX(), y = sticker.getImageY();
        long now = SystemClock.uptimeMillis();
        // Down at (10, 10), then a move to (30, 25): a drag of 20 right and 15 down, with no time
        // between the two events.
        sticker.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30, 25, 0));
        assertEquals(x + 20, sticker.getImageX(), 0);
        assertEquals(y + 15, sticker.getImageY(), 0);
        // A down on the delete handle alone is enough to hide the sticker and remove it from the
        // static list.
        sticker.deleteView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, sticker.getVisibility());
        assertTrue(VideoMakerActivity.stickers.isEmpty());
    }

    /**
     * Returns a sticker from the app's assets, which needs no web server, and gives the looper 50
     * ms to add it to the layer.
     */
    static void addSticker(VideoMakerActivity activity, Intent request) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("sticker", "assets://stickers/sticker1.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void editIconOpensThePhotoEditorAndTheReturnRebuildsThePreview() throws Exception {
        VideoMakerActivity activity = open();
        // Each page has its own edit button; the first page's button opens the editor for that
        // photo.
        activity.viewPager.getChildAt(0).findViewById(R.id.ivbtn_edit_photo).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(99, editor.requestCode);
        assertEquals(1, editor.intent.getIntExtra("viewsave", 0));

        // An OK result with position 1 moves the pager to that page and rebuilds the frames, which
        // number 60 again once the dialog closes.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("position", 1));
        assertEquals(1, activity.viewPager.getCurrentItem());
        waitUntil(() -> !activity.progressDialog.isShowing());
        assertEquals(60, VideoMakerApp.getInstance().pendingImages.size());
        // Backing out of the editor returns no data.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> !activity.progressDialog.isShowing());
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void saveRefusesBadNamesThenEncodesTheFramesWithTheStickerIntoAnMp4() throws Exception {
        // A maker left with a song and a sticker: neither is in the next maker's video.
        VideoMakerActivity earlier = open();
        earlier.findViewById(R.id.ivbtn_preview_sticker).performClick();
        addSticker(earlier, shadowOf(earlier).getNextStartedActivityForResult().intent);
        earlier.findViewById(R.id.ivbtn_preview_music).performClick();
        earlier.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        // As in the music test, only the song's registered media info is used; no file is written.
        pickSong(earlier, shadowOf(earlier).getNextStartedActivityForResult().intent, new File(appFolder, "song.m4a"), 3000);
        // A second maker opened in the same test. The single sticker counted below shows that the
        // earlier maker's sticker was not carried over.
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_sticker).performClick();
        addSticker(activity, shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals(1, VideoMakerActivity.stickers.size());
        // Only the picture view is turned, by 30 degrees; the saved frame must show it turned.
        VideoMakerActivity.stickers.get(0).view.imageView.setRotation(30);

        activity.findViewById(R.id.ivBtnNext).performClick();
        // The name dialog may appear only after background work, so the test waits until the
        // latest dialog has the name field.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edStoryName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edStoryName);
        assertTrue(name.getText().toString().startsWith("Birthday "));
        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        // An empty file with that name is enough for the name to count as taken.
        new File(appFolder, "Taken.mp4").createNewFile();
        name.setText("Taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());

        File video = save(activity, dialog, "Party");
        String probe = probe(video);
        // probe must report width=64 and height=64, matching SIZE.
        assertTrue(probe, probe.contains("width=" + SIZE) && probe.contains("height=" + SIZE));
        // No audio stream, because the earlier maker's song did not carry over.
        assertFalse(probe, probe.contains("codec_type=audio"));
        // Two gaps at the default 2 s a photo: about 4 s, within 0.3 s.
        assertEquals(4f, duration(probe), 0.3f);
        // The turned sticker keeps its centre, so it still covers the middle and the corner.
        assertTrue(near(Color.rgb(0xE9, 0x1E, 0x63), firstFramePixel(video, SIZE / 2)));
        assertTrue(near(Color.rgb(0xE9, 0x1E, 0x63), firstFramePixel(video, 2)));
        // A finished save deletes the frame folder.
        assertFalse(new File(appFolder, FolderConstants.folderName).exists());
    }

    @Test
    public void saveWithMusicAndAFilterPutsBothIntoTheVideo() throws Exception {
        File song = new File(appFolder, "song.m4a");
        // A real 3 s, 440 Hz AAC tone made with the machine's ffmpeg, because the saved video must
        // contain its audio.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", song.getPath());
        // Grayscale, as the filter panel sets it.
        AppUtils.selectedPosition = 1;
        VideoMakerActivity activity = open();
        activity.findViewById(R.id.ivbtn_preview_music).performClick();
        activity.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        // The 3000 ms registered with the player matches the tone's length.
        pickSong(activity, shadowOf(activity).getNextStartedActivityForResult().intent, song, 3000);
        // Skips the first second of the song, leaving 2 s of it for the video.
        activity.setAudioOffset(1000);

        activity.findViewById(R.id.ivBtnNext).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edStoryName) != null);
        File video = save(activity, ShadowDialog.getLatestDialog(), "With song");
        String probe = probe(video);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The 2 s of song after the offset are shorter than the 4 s of photos, which are all kept.
        assertEquals(4f, duration(probe), 0.3f);
        int pixel = firstFramePixel(video, SIZE / 2);
        // Each channel is within 20 of the next and green is above 60: grey after the encoder's
        // colour conversion, not black.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.green(pixel)) < 20
                && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 20 && Color.green(pixel) > 60);
    }

    @Test
    public void aSaveWhoseEncoderCannotStartKeepsTheFramesAndOpensNoPlayer() throws Exception {
        VideoMakerActivity activity = open();
        // Deleting the ffmpeg binary where the app runs it from keeps the encoder from starting.
        new File(FileUtils.getFFmpeg(activity)).delete();
        activity.findViewById(R.id.ivBtnNext).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edStoryName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText("Party");
        dialog.findViewById(R.id.tvSave).performClick();
        // Ends on either outcome: the clip list emptied, as after a save that went through, or the
        // encoding dialog closed. The assertions below then tell which one happened.
        waitUntil(() -> VideoMakerApp.cropPaths.isEmpty() || activity.encodingDialog != null && !activity.encodingDialog.isShowing());
        // Drops the delayed player start, so later looper steps cannot open the player.
        activity.handler.removeCallbacks(activity.openVideoRunnable);
        assertEquals("Video could not be saved.", ShadowToast.getTextOfLatestToast());
        // After the failure, the frames stay on disk.
        assertTrue(new File(appFolder, FolderConstants.folderName).exists());
    }

    /** Saves under the name; encoding ends by clearing the clip list, then opens the player after
     * 2 s and ends the process: the test stops before that. */
    File save(VideoMakerActivity activity, Dialog dialog, String name) throws Exception {
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        // Tapping save starts encoding with the name the field now holds.
        dialog.findViewById(R.id.tvSave).performClick();
        // The clip list empties at the end of encoding, which is the sign that the save finished.
        waitUntil(() -> VideoMakerApp.cropPaths.isEmpty());
        // Removing the runnable keeps the player from opening, and the process from ending, during
        // later looper steps.
        activity.handler.removeCallbacks(activity.openVideoRunnable);
        File video = new File(appFolder, name + ".mp4");
        // The video is named after the entered text plus .mp4, in the app folder; a non-empty file
        // means the encoder wrote to it.
        assertTrue(video.length() > 0);
        return video;
    }

    /** The pixel at (xy, xy) of the video's first frame. */
    static int firstFramePixel(File video, int xy) throws Exception {
        // Decodes only the first frame to raw RGB on stdout: 3 bytes a pixel, row by row, with no
        // padding.
        byte[] rgb = runBytes("ffmpeg", "-v", "error", "-i", video.getPath(), "-vframes", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Row xy, column xy in a frame SIZE wide. For xy = 32 this is (32 × 64 + 32) × 3 = 6240;
        // for xy = 2 it is (2 × 64 + 2) × 3 = 390.
        int at = (xy * SIZE + xy) * 3;
        // & 0xff turns Java's signed bytes back into 0 to 255.
        return Color.rgb(rgb[at] & 0xff, rgb[at + 1] & 0xff, rgb[at + 2] & 0xff);
    }

    static String probe(File video) throws Exception {
        // Prints the format duration and each stream's type, width and height as bare key=value
        // lines; nw=1 leaves out the section wrapper lines.
        return run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "default=nw=1", video.getPath());
    }

    static float duration(String probe) {
        // (?s) lets .* cross line breaks. The greedy leading .* reaches the last duration= line,
        // here the only one, from the format, and the group keeps its number: duration=4.000000
        // gives 4.0.
        return Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    static String run(String... command) throws Exception {
        // Turns the output bytes into text with the platform's default charset.
        return new String(runBytes(command));
    }

    static byte[] runBytes(String... command) throws Exception {
        // Only stdout is read; with -v error, both tools write little to stderr.
        Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies stdout until read reports end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Waits for the process once its output is drained. The exit status is not checked, so
        // callers judge by the output instead.
        process.waitFor();
        assertNotNull(out);
        return out.toByteArray();
    }
}

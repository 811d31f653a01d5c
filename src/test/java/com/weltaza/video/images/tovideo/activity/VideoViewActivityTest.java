/*
 * Tests the player screen for a saved video. open passes the file's absolute path as "videourl"
 * along with a "fromactivity" value. The screen must play and share the file through a content URI
 * under the app's file provider, toggle play and pause, seek only on user drags, and return home.
 * Deleting asks first and removes the file only when confirmed. FileProviderRoots.forget runs
 * before each test.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Before
    public void forgetFileProviderRoots() {
        FileProviderRoots.forget();
    }

    /**
     * Creates an empty cake.mp4 under the app folder; createNewFile leaves an existing file in
     * place.
     */
    private static File savedVideo() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/cake.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        return video;
    }

    private static VideoViewActivity open(File video, String from) {
        return Robolectric.buildActivity(VideoViewActivity.class,
                new Intent().putExtra("videourl", video.getAbsolutePath()).putExtra("fromactivity", from)).setup().get();
    }

    @Test
    public void playerPlaysPausesAndSharesTheSavedVideo() throws Exception {
        File video = savedVideo();
        VideoViewActivity player = open(video, "main");
        // The provider path percent-encodes the spaces in the folder name, so "Birthday Video
        // Maker" becomes Birthday%20Video%20Maker.
        Uri uri = Uri.parse("content://com.weltaza.video.provider/external_files/Birthday%20Video%20Maker/cake.mp4");
        VideoView videoView = (VideoView) player.findViewById(R.id.vvScreen);
        assertEquals(uri.toString(), shadowOf(videoView).getVideoURIString());

        ImageButton preview = (ImageButton) player.findViewById(R.id.ivBtnPreview);
        // Playing hides the preview button and sets the pause icon; tapping the screen pauses and
        // brings back the play icon.
        preview.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(R.drawable.video_pause, shadowOf(preview.getDrawable()).getCreatedFromResId());
        player.findViewById(R.id.rlScreenView).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(R.drawable.video_play, shadowOf(preview.getDrawable()).getCreatedFromResId());

        // Only the user's drag seeks the video, not the progress updater.
        SeekBar seek = (SeekBar) player.findViewById(R.id.seekVideo);
        player.onProgressChanged(seek, 900, false);
        assertEquals(0, videoView.getCurrentPosition());
        player.onProgressChanged(seek, 3000, true);
        assertEquals(3000, videoView.getCurrentPosition());

        player.findViewById(R.id.ivBtnShare).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The flags are compared for equality, so CLEAR_TOP and NEW_TASK must be the only ones
        // set.
        player.findViewById(R.id.ivBtnBack).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void deleteAsksThenRemovesTheVideoAndGoesHome() throws Exception {
        File video = savedVideo();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // Registers the media provider under the "media" authority before the screen opens.
        VideoViewActivity player = open(video, "vmaker");

        player.findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling must keep the file and leave the VideoView in the RESUME state.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        VideoView videoView = (VideoView) player.findViewById(R.id.vvScreen);
        assertEquals(ShadowVideoView.RESUME, shadowOf(videoView).getCurrentVideoState());

        // Confirming deletes the file once the main looper idles. About two seconds later the
        // screen starts MainActivity and finishes.
        player.findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }
}

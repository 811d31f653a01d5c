/*
 * Plays one video file, named by a path in the launching intent, in a VideoView, and lets the user
 * share or delete it. The path is turned into a FileProvider content URI whose authority is the
 * package name plus ".provider". Once the player is prepared, the seek bar's range is set in
 * milliseconds. The play toggle starts the progressUpdater runnable, which keeps the seek bar and
 * elapsed-time text in step while playback lasts. Deleting asks for confirmation, then removes the
 * file and its MediaStore row and returns to MainActivity two seconds later. onPause and onResume
 * stop and restart playback through the resumePending flag, and a banner ad plus an optional
 * interstitial ad are loaded in onCreate.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.weltaza.video.R;
import com.weltaza.video.util.ImageUtils;
import com.weltaza.video.util.PrefsHelper;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // Context
    Context shareContext;
    Context alertContext;
    // User Interface
    ImageButton backButton;
    ImageButton shareButton;
    ImageButton deleteButton;
    ImageButton previewButton;
    RelativeLayout screenLayout;
    VideoView videoView;
    SeekBar seekBar;
    CustomTextView errorText;
    CustomTextView seekLeftText;
    CustomTextView seekRightText;
    // Objects
    Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms only while the video is playing, so pausing or completion ends
     * the loop on the next tick even without removeCallbacks; callers still remove it to drop a
     * tick already queued.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                // The seek bar's max is the duration in milliseconds, so the current position can
                // be used as progress directly.
                seekBar.setProgress(pos);

                try {
                    seekLeftText.setText("" + formatTime(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.postDelayed(progressUpdater, 100);
            }
        }
    };
    /**
     * Set only when onPause interrupts active playback, and cleared by onResume, which restarts
     * the video just in that case.
     */
    boolean resumePending = false;
    /**
     * Duration in milliseconds, filled in by the prepared listener; stays 0 until the player is
     * ready.
     */
    int videoDuration = 0;
    /**
     * Stays null when the "unlockedad" preference is true, so every use outside onCreate checks
     * for null first.
     */
    private InterstitialAd interstitialAd = null;

    // Variables
    String videoPath;
    /**
     * Cleared by the error listener and set again on prepare; onBackPressed reads it in the
     * "vmaker" branch.
     */
    boolean isPlayable = true;
    String fromActivity = "";
    /**
     * Posted two seconds after a confirmed delete; it opens MainActivity with CLEAR_TOP and
     * NEW_TASK, then finishes this activity.
     */
    Runnable returnToMainTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(returnToMainTask);
            Intent goBackIntent = new Intent(VideoViewActivity.this, MainActivity.class);
            goBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goBackIntent);
            finish();
        }
    };
    Toolbar toolbar;

    /**
     * Minutes are total minutes and seconds are the remainder, e.g. 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, so "02:05"; the minutes field widens past 99, so 6000000 ms gives
     * "100:00".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the player show over the lock screen and ignore cheek presses; onDestroy clears the
        // same flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        // The "videourl" extra is a file path, not a URI; setupVideoView and both listeners wrap
        // it in a File.
        videoPath = getIntent().getStringExtra("videourl");
        ImageUtils.appendLog(this.getApplicationContext(), "\nvideourl=...=" + videoPath);
        alertContext = this;
        fromActivity = getIntent().getStringExtra("fromactivity");
        setContentView(R.layout.activity_view_share);
        shareContext = this;
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);

        AdView adView;
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        Log.e("TAGGG", "Show Ads Call> true");
        adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // bindViews must run before setupVideoView, because the player listeners use videoView,
        // previewButton, the seek bar and the text views it assigns.
        bindViews();
        initExtras();
        setupVideoView();
        PrefsHelper prefsHelper = new PrefsHelper(VideoViewActivity.this);
        // The interstitial is created and loaded only when the "unlockedad" preference is false;
        // otherwise interstitialAd stays null.
        if (!prefsHelper.getBooleanPref("unlockedad", false)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            loadInterstitialAd();
        }
    }

    /**
     * Needs interstitialAd to be non-null; it is called only from onCreate right after the ad
     * object is created.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing if the ad has not finished loading.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    /**
     * The screen layout and the preview button share playToggleListener, so tapping either one
     * toggles playback; the seek bar reports to this activity's SeekBar callbacks.
     */
    private void bindViews() {

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        shareButton = (ImageButton) findViewById(R.id.ivBtnShare);
        shareButton.setOnClickListener(shareListener);

        deleteButton = (ImageButton) findViewById(R.id.ivBtnDelete);
        deleteButton.setOnClickListener(deleteListener);

        screenLayout = (RelativeLayout) findViewById(R.id.rlScreenView);
        screenLayout.setOnClickListener(playToggleListener);

        videoView = (VideoView) findViewById(R.id.vvScreen);


        previewButton = (ImageButton) findViewById(R.id.ivBtnPreview);
        previewButton.setOnClickListener(playToggleListener);

        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        seekBar.setOnSeekBarChangeListener(this);

        seekLeftText = (CustomTextView) findViewById(R.id.tvSeekLeft);
        seekRightText = (CustomTextView) findViewById(R.id.tvSeekRight);
        errorText = (CustomTextView) findViewById(R.id.tvErrorDetails);

    }

    private void setupVideoView() {

        // Builds a content URI rather than a file URI, so the same authority must be the one the
        // share intent uses.
        Uri videoURI = FileProvider.getUriForFile(shareContext,
                shareContext.getApplicationContext()
                        .getPackageName() + ".provider", new File(videoPath));
        Log.e("TAGGG","Error Check Here Path> "+videoURI);
        ImageUtils.appendLog(this.getApplicationContext(), "\nVIDEO URI="+videoURI);
        videoView.setVideoURI(videoURI);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Start, seek and pause so a frame is shown as preview
                videoView.start();
                // Seeking to 1000 ms picks the frame shown while paused; the seek bar is still
                // reset to 0 below, so the shown frame and the bar position differ by one second.
                videoView.seekTo(1000);
                videoView.pause();
                previewButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                seekLeftText.setText("00:00");
                // Taking the duration here, after preparation, is what gives the seek bar a range;
                // before this the bar's max is unset and dragging has nothing to map to.
                videoDuration = mp.getDuration();
                seekBar.setMax(videoDuration);
                try {
                    seekRightText.setText("" + formatTime(videoDuration));
                } catch (Exception e) {
                    ImageUtils.appendLog(getApplicationContext(), "\nonPreprepareError=...="+e.getMessage()+"\n"+e.getStackTrace().toString());
                    errorText.setText(errorText.getText().toString() + " \n" + e.getMessage());
                }

                isPlayable = true;
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener; the error details are appended to errorText and the log.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPlayable = false;
                ImageUtils.appendLog(getApplicationContext(), "\nsetOnErrorListener=...=What=" + what + "\nextra="+extra);
                errorText.setText(errorText.getText().toString() + " \nWhat=" + what+"\nExtra="+extra);
                Toast.makeText(shareContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                Log.e("TAGGG","Error Check Here > " + what + " .extra. " + extra);
                try {
                    handler.removeCallbacks(progressUpdater);
                } catch (Exception e) {
                    ImageUtils.appendLog(getApplicationContext(), "\nsetOnErrorListener=...="+e.getMessage()+"\n"+e.getStackTrace().toString());
                    errorText.setText(errorText.getText().toString() + " \n" + e.getMessage());
                }
                return true;
            }
        });
        // Puts the player back into the paused preview state, at the 1000 ms frame with the bar at
        // zero, instead of leaving it on the last frame.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                previewButton.setVisibility(View.VISIBLE);
                previewButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                seekLeftText.setText("00:00");
                handler.removeCallbacks(progressUpdater);
            }
        });

    }

    private void initExtras() {

    }

    @Override
    public void onClick(View view) {

        // Shows the preview button when the screen view is the tapped view during playback;
        // visibility only, with no change to playback.
        if (view == screenLayout) {
            if (videoView.isPlaying()) {
                previewButton.setVisibility(View.VISIBLE);
            }
        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pauses before leaving for the ad or the chooser, so playback does not continue
            // behind them.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }


            // When an interstitial is loaded, this tap only shows the ad; the chooser opens on a
            // tap made while no interstitial is loaded.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                showInterstitialAd();
            } else {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri videoURI = FileProvider.getUriForFile(shareContext,
                        shareContext.getApplicationContext()
                                .getPackageName() + ".provider", new File(videoPath));
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                // Request code 98 is matched in onActivityResult to report whether sharing
                // returned RESULT_OK.
                startActivityForResult(Intent.createChooser(shareIntent,
                        "Share Video"), 98);
            }
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declared final so the dialog's OK listener can reach the same file.
            final File file = new File(videoPath);
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // Playback and progress updates are stopped and the player suspended before the
                // dialog shows, so the file is not held open while it is deleted; cancelling
                // resumes it.
                handler.removeCallbacks(progressUpdater);
                // Suspending releases the player before the dialog shows; the cancel listener
                // calls resume to get it back.
                videoView.suspend();
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(alertContext);
            adb.setMessage("Are you sure to delete this video?");
            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (file.exists()) {
                        try {
                            file.delete();
                            // Removes the MediaStore row whose DATA column equals the path, so
                            // galleries stop listing the deleted file.
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
                        } catch (Exception e) {

                        }
                    }
                    dialog.dismiss();
                    // The return to MainActivity runs two seconds later through returnToMainTask,
                    // which also finishes this activity.
                    handler.postDelayed(returnToMainTask, 2000L);
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    // Dismissing through Cancel also reaches here, because the negative button
                    // calls cancel rather than dismiss.
                    if (videoView != null)
                        videoView.resume();
                }
            });
            Dialog dialog = adb.create();
            dialog.show();

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            // On screens at least 720 wide the dialog gets a fixed 320 dp width; narrower screens
            // fill the width with an 8 dp margin.
            if (AppUtils.getScreenWidth() >= 720) {
                params.width = AppUtils.dpToPx(320);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.horizontalMargin = AppUtils.dpToPx(8);
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The attributes are applied after show(), once the dialog's window exists.
            dialog.getWindow().setAttributes(params);
        }
    };


    View.OnClickListener playToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                // Pausing shows the play icon and stops progress updates; starting hides the
                // button and begins the 100 ms update loop.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    previewButton.setImageResource(R.drawable.video_play);
                    handler.removeCallbacks(progressUpdater);
                } else {
                    videoView.start();
                    previewButton.setImageResource(R.drawable.video_pause);
                    previewButton.setVisibility(View.GONE);
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 99 returns to MainActivity with CLEAR_TOP and NEW_TASK.
        if (requestCode == 99) {
            Intent goBackIntent = new Intent(this,
                    MainActivity.class);
            goBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goBackIntent);
        } else if (requestCode == 98) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(shareContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                seekBar.setProgress(0);
            }
        }
        try {
            handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
        }

        // super.onBackPressed is never called, so leaving depends on the MainActivity intent; on
        // the "vmaker" path that intent is sent only while isPlayable is true.
        if (!fromActivity.equals("vmaker")) {
            if (videoView != null) {
                // The player is suspended only on this path, before MainActivity is brought to the
                // front.
                videoView.suspend();
            }
            Intent goBackIntent = new Intent(this,
                    MainActivity.class);
            goBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goBackIntent);
        } else {
            if (isPlayable) {
                Intent goBackIntent = new Intent(this,
                        MainActivity.class);
                goBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goBackIntent);
            }
        }

    }

    /**
     * Only a video that is actually playing is marked for resumption, so a video paused by the
     * user stays paused after onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                resumePending = true;
                handler.removeCallbacks(progressUpdater);
                previewButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    /**
     * Restarts playback and the update loop only when onPause interrupted playback, and clears the
     * flag so the next resume does not replay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            if (resumePending) {
                resumePending = false;
                videoView.start();
                previewButton.setImageResource(R.drawable.video_pause);
                previewButton.setVisibility(View.GONE);
                handler.postDelayed(progressUpdater, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        super.onDestroy();
    }

    // ***********************************
    // Seek Bar
    // ***********************************

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek the player; the progressUpdater's own setProgress calls arrive with
        // fromUser false and so do not seek.
        if (fromUser) {
            videoView.seekTo(progress);

            try {
                // The elapsed-time label follows the drag at once, before the 100 ms updater runs
                // again.
                seekLeftText.setText("" + formatTime(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

/*
 * Builds a slideshow video from the images in AppUtils.imageItems: it previews the frames
 * ImageCreatorService renders, lets the user set per-image duration, music, filter, theme overlay
 * and stickers, and then exports an MP4 with the ffmpeg binary. Export runs as a chain: the save
 * dialog writes the ffmpeg concat list from imageStore.pendingImages, FrameExporter composes and
 * saves one slide per image-loader callback, FirstFrameWriteTask ends that chain,
 * startEncodeWhenReady polls until ImageCreatorService.isFinished, and VideoEncodeTask runs ffmpeg
 * and opens the result. The waiting runnables repost themselves on the main-thread handler every
 * 100 ms, all watching that same isFinished flag. Much state is shared through static fields here
 * and in AppUtils, VideoMakerApp and PreferenceManager, and each service restart is preceded by
 * clearing pendingImages and resetting VideoMakerApp.initialized.
 */
package com.weltaza.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weltaza.video.images.editpack.EditState;
import com.weltaza.video.images.editpack.PhotoEditorActivity;
import com.weltaza.video.images.panel.AudioEditPanel;
import com.weltaza.video.images.panel.DurationPanel;
import com.weltaza.video.images.panel.FilterPanel;
import com.weltaza.video.images.panel.ThemePanel;
import com.weltaza.video.images.tovideo.ImageCreatorService;
import com.weltaza.video.images.tovideo.activity.AudioSelectActivity;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.activity.StickerActivity;
import com.weltaza.video.images.tovideo.activity.ThemeTabActivity;
import com.weltaza.video.images.tovideo.activity.VideoViewActivity;
import com.weltaza.video.images.tovideo.adapter.EffectListAdapter;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.effects.BitmapEffects;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.util.ImageUtils;
import com.weltaza.video.util.PrefsHelper;
import com.weltaza.video.video.sticker.SingleFingerView;
import com.weltaza.video.video.sticker.StickerItem;
import com.weltaza.video.view.CustomTextView;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoMakerActivity extends AppCompatActivity
  implements Serializable
{
  /**
   * Read from the launching intent's "instaidx" extra in onCreate, 0 when absent; being static it
   * is visible without a reference to this activity.
   */
  public static int instaIndex = 0;
  public static boolean isAudioMuted = false;
  public static boolean isBusy = false;
  public static long lastTimestamp = 0L;
  /**
   * Static list of placed stickers, cleared in onCreate so a new maker starts empty; composeFrame
   * reads each entry's view position, size and rotation when drawing export frames, and
   * addStickerView uses the list size as the next sticker's tag.
   */
  public static ArrayList<StickerItem> stickers = new ArrayList();
  /**
   * Set while the music panel is shown and dropped when the panel is closed by back; playAudio's
   * prepared listener pushes track details to it only when it is non-null.
   */
  AudioEditPanel audioEditor;
  /**
   * Track length in milliseconds from MediaPlayer.getDuration(); VideoEncodeTask subtracts
   * audioOffset from it before comparing with the video length.
   */
  int audioDuration;
  MediaPlayer audioPlayer = null;
  String audioPath = null;
  int selectedTab = 0;
  /**
   * Drives preview playback by reposting itself on handler; see PlaybackController.
   */
  private PlaybackController playbackController = new PlaybackController();
  /**
   * Routes the toolbar back button through onBackPressed, so the same three-level back handling
   * (stop preview, close panel, discard work) applies to both.
   */
  View.OnClickListener backClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.onBackPressed();
    }
  };
  /**
   * Glide request manager for preview frames; it is recreated by resetImagePipeline and whenever
   * showNextPreviewFrame catches an exception.
   */
  private RequestManager glideManager;
  /**
   * Stays null when the "unlockedad" preference is true; the click listeners check for null before
   * asking isLoaded().
   */
  private InterstitialAd interstitialAd = null;
  /**
   * Universal Image Loader singleton, configured once by initImageLoader; the pager adapters, the
   * save-dialog thumbnail and FrameExporter.loadFrame all go through it.
   */
  ImageLoader imageLoader = null;
  private ArrayList<String> imagePaths;
  /**
   * Application-wide store; its pendingImages list holds the frame paths rendered so far, which
   * both the preview and the ffmpeg concat list read.
   */
  VideoMakerApp imageStore = VideoMakerApp.getInstance();
  /**
   * Java runs field initializers in textual order, so this list is already assigned when
   * initialImageCount below reads its size.
   */
  ArrayList<String> selectedImages = this.imageStore.getCropPaths();
  String audioName = null;
  /**
   * Milliseconds into the track where playback and encoding start; reset to 0 on each prepare, and
   * passed to ffmpeg as whole seconds, so 4500 becomes "-ss 4".
   */
  int audioOffset;
  /**
   * Folder of the rendered source frames (frame_00001.jpg onward), set by the FrameExporter
   * constructor and read by loadFrame and composeFrame.
   */
  String framesFolderPath;
  Context appContext;

  /**
   * Shared indeterminate "Please wait..." dialog; each caller replaces it with a new one, and the
   * polling runnables dismiss whichever is current.
   */
  ProgressDialog progressDialog;

  FrameLayout previewFrame;

  Bitmap previewBitmap;
  Toolbar toolbar;
  /**
   * Copy of totalSeconds taken in updateTiming; parseEncodeProgress and updateEncodeProgress
   * divide ffmpeg's elapsed time by it to get a percentage.
   */
  private float totalDuration;
  /**
   * Set from AppUtils.imageItems.size() by FrameExporter; the export chain stops when
   * currentImageIndex reaches it.
   */
  int slideCount;
  /**
   * Seconds each image stays on screen, 2.0 by default; the preview tick is round(50 *
   * secondsPerImage) ms and the ffmpeg input rate is 30 / secondsPerImage, e.g. 2.0 gives 100 ms
   * and 15.0.
   */
  float secondsPerImage;
  float totalSeconds;
  ImageView themePreview;

  /**
   * Set to the app folder on external storage by the save handler; startEncoding derives the MP4
   * path from it and the export appends FolderConstants.folderPath for its frame files.
   */
  String outputFolder = null;
  Bitmap pendingBitmap = null;

  /**
   * The ffmpeg concat list ".video.txt" in the app folder; it is deleted and rebuilt on each save
   * attempt.
   */
  File listFile = null;

  /**
   * Created while the activity is constructed on the main thread, so every runnable posted here
   * runs on the UI thread.
   */
  Handler handler = new Handler();
  /**
   * 1-based counter for exported frame names; it moves only when saveAndAdvance has a bitmap to
   * write.
   */
  int frameCounter = 1;
  /**
   * Percentage shown in the encoding dialog, written only on the main thread by
   * updateEncodeProgress.
   */
  double exportProgress;
  /**
   * 0-based slide index for the export chain; the source file read for it is numbered index + 1.
   */
  int currentImageIndex = 0;

  /**
   * Preview tick count, compared with the seek bar maximum and reduced modulo the number of
   * rendered frames before each lookup.
   */
  int playbackPosition = 0;
  ProgressDialog encodingDialog;
  /**
   * Lets the first opening of the music panel try the bundled default song; it is cleared on that
   * first opening whether or not the file exists.
   */
  boolean isDefaultSongPending = true;

  /**
   * While true, preview ticks leave the seek bar progress where it is.
   */
  boolean isUserSeeking = false;
  boolean isPlaying = false;
  /**
   * Last percentage parsed from ffmpeg output, returned again for lines that carry no time field.
   */
  int progressPercent = 100;

  /**
   * Reset to -1 each time the preview stops.
   */
  int pendingSeekMs = -1;
  /**
   * Both preview dimensions come from the same square width in initPager, so export frames are
   * square.
   */
  int previewHeight = 0;
  int previewWidth = 0;
  /**
   * Matches ffmpeg's progress field such as "time=00:01:05.40"; parseEncodeProgress splits the
   * text after '=' on colons.
   */
  String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
  ViewPager viewPager;
  SeekBar seekBar;
  CustomTextView seekTimeText;
  /**
   * The options row and the sub-panel container are shown alternately; panelState records which
   * one is up.
   */
  public static LinearLayout editOptionsRow;
  public static LinearLayout editPanelContainer;
  ImageButton minimizeButton;

  String outputVideoPath;
  ImageButton previewButton;
  /**
   * Polls every 100 ms until the image service reports it is finished, then dismisses the wait
   * dialog, empties pendingImages, resets VideoMakerApp.initialized and starts the service again
   * so frames are rendered afresh. If the dialog is null when the service finishes, nothing is
   * restarted, so callers create progressDialog before posting this.
   */
  Runnable startServiceWhenReady = new Runnable()
  {
    public void run()
    {
      if (!ImageCreatorService.isFinished)
      {
        VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.startServiceWhenReady, 100L);
      }
      else if (VideoMakerActivity.this.progressDialog != null)
      {
        VideoMakerActivity.this.progressDialog.dismiss();
        VideoMakerActivity.this.imageStore.pendingImages.clear();
        VideoMakerApp.initialized = false;
        VideoMakerActivity.this.startService(new Intent(VideoMakerActivity.this.getApplicationContext(), ImageCreatorService.class));
      }
    }
  };
  /**
   * Posted by FirstFrameWriteTask; keeps polling every 100 ms and starts VideoEncodeTask only once
   * the service has finished, so ffmpeg does not start while frames are still being produced.
   */
  Runnable startEncodeWhenReady = new Runnable()
  {
    public void run()
    {
      if (ImageCreatorService.isFinished)
      {
        if (VideoMakerActivity.this.progressDialog != null)
          VideoMakerActivity.this.progressDialog.dismiss();
        new VideoMakerActivity.VideoEncodeTask().execute();
        return;
      }
      VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.startEncodeWhenReady, 100L);
    }
  };
  ImageView frameImage;

  /**
   * Switches the minimize button to its close icon, so the next tap on it runs the panelState == 1
   * branch of minimizeClickListener and closes this panel.
   */
  View.OnClickListener filterClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.minimizeButton.setVisibility(View.VISIBLE);
      VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
      VideoMakerActivity.this.showFilterPanel();
    }
  };
  View.OnClickListener musicClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.minimizeButton.setVisibility(View.VISIBLE);
      VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
      VideoMakerActivity.this.showAudioPanel();
    }
  };
  /**
   * Request code 96 is handled in onActivityResult, which loads the chosen sticker and places it.
   */
  View.OnClickListener stickerClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.startActivityForResult(new Intent(VideoMakerActivity.this.appContext, StickerActivity.class), 96);
    }
  };
  /**
   * Request code 98 is handled in onActivityResult, which restarts frame rendering for the new
   * theme.
   */
  View.OnClickListener themeClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.startActivityForResult(new Intent(VideoMakerActivity.this.appContext, ThemeTabActivity.class), 98);
    }
  };

  /**
   * Posted 2 s after a successful encode: dismisses the encoding dialog, logs the path, opens
   * VideoViewActivity with the "videourl" and "fromactivity" extras on a cleared task, finishes
   * this activity and then ends the process with System.exit(0).
   */
  Runnable openVideoRunnable = new Runnable()
  {
    public void run()
    {
      if ((VideoMakerActivity.this.encodingDialog != null) && (VideoMakerActivity.this.encodingDialog.isShowing()))
        VideoMakerActivity.this.encodingDialog.dismiss();
      VideoMakerActivity.this.handler.removeCallbacks(VideoMakerActivity.this.openVideoRunnable);
      ImageUtils.appendLog(VideoMakerActivity.this.getApplicationContext(), "\nVIDEO URL=" + VideoMakerActivity.this.outputVideoPath);
      Intent playerIntent = new Intent(VideoMakerActivity.this.appContext, VideoViewActivity.class);
      playerIntent.putExtra("videourl", VideoMakerActivity.this.outputVideoPath);
      playerIntent.putExtra("fromactivity", "vmaker");
      playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      VideoMakerActivity.this.startActivity(playerIntent);
      VideoMakerActivity.this.finish();
      System.exit(0);
    }
  };
  /**
   * Same icon switch as the other panel buttons, then opens the duration panel.
   */
  View.OnClickListener timeClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      VideoMakerActivity.this.minimizeButton.setVisibility(View.VISIBLE);
      VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
      VideoMakerActivity.this.showTimePanel();
    }
  };
  /**
   * Posted by the Next button; waits for the image service the same way, then opens the naming
   * dialog so the concat list is built from a finished pendingImages list.
   */
  Runnable showSaveDialogWhenReady = new Runnable()
  {
    public void run()
    {
      if (ImageCreatorService.isFinished)
      {
        if (VideoMakerActivity.this.progressDialog != null)
          VideoMakerActivity.this.progressDialog.dismiss();
        VideoMakerActivity.this.showSaveDialog();
        return;
      }
      VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.showSaveDialogWhenReady, 100L);
    }
  };

  int panelState = 0; //0-Options row 1-Edit panel
  FrameLayout stickerContainer;
  /**
   * Passed to ThemePanel inside a Bundle as a Serializable; selecting an effect there clears
   * rendered frames and Glide caches through resetImagePipeline.
   */
  EffectListAdapter.EffectSelectListener resetListener = new EffectListAdapter.EffectSelectListener()
  {
    public void onEffectSelected()
    {
      VideoMakerActivity.this.resetImagePipeline();
    }
  };
  /**
   * Number of cropped images when the activity was constructed.
   */
  int initialImageCount = this.selectedImages.size();
  /**
   * The sticker most recently added; addStickerView shows handles only on it.
   */
  SingleFingerView currentSticker;
  /**
   * Hand-off between onActivityResult, which decodes or downloads the sticker, and addStickerView,
   * which wraps it in a drawable.
   */
  Bitmap stickerBitmap;
  /**
   * Writes one composed JPEG per slide without a loop: loadCurrentFrame asks the image loader for
   * the slide, its callback calls composeFrame, composeFrame calls saveAndAdvance, and
   * saveAndAdvance loads the next slide or, after the last, starts FirstFrameWriteTask. Slides are
   * therefore processed strictly one after another, each on the thread that delivers the loader
   * callback.
   */
  public class FrameExporter
  {

    /**
     * Last composed frame; saveAndAdvance writes it whenever it is non-null.
     */
    Bitmap frameBitmap = null;
    /**
     * Theme overlay at preview size, drawn over every frame; null when no theme image is set.
     */
    Bitmap backgroundBitmap = null;
    /**
     * Resets slideCount, frameCounter and currentImageIndex, so each new exporter starts at slide
     * 0 and file number 00001; startEncoding constructs it immediately before calling
     * loadCurrentFrame.
     */
    public FrameExporter()
    {

      slideCount = AppUtils.imageItems.size();
      frameCounter = 1;
      currentImageIndex = 0;
      framesFolderPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + FolderConstants.folderPath);
      // When AppUtils.themeImagePath is set, that image is decoded once, scaled to the preview size and
      // later drawn over every frame as the last layer.
      if (AppUtils.themeImagePath != null)
      {
        // Two-pass decode: the first pass reads only the bounds so calculateInSampleSize can pick
        // a power-of-two reduction before the real decode, e.g. a 4000x3000 image for a 720
        // preview decodes at 1000x750.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(AppUtils.themeImagePath.replace("file://", ""), decodeOptions);
        decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, previewWidth, previewHeight);
        decodeOptions.inJustDecodeBounds = false;
        backgroundBitmap = BitmapFactory.decodeFile(AppUtils.themeImagePath.replace("file://", ""), decodeOptions);
        // A selectedPosition of -1 skips the effect; otherwise the effect is applied to the
        // decoded image before it is stretched to the exact preview size.
        if (AppUtils.selectedPosition != -1)
        {
          BitmapEffects bitmapEffects = new BitmapEffects(appContext, backgroundBitmap);
          backgroundBitmap = bitmapEffects.applyEffect(AppUtils.selectedPosition, false);
          backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, previewWidth, previewHeight, false);
        }
        else
        {
          backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, previewWidth, previewHeight, false);
        }
      }
    }

    void loadCurrentFrame()
    {
      loadFrame(currentImageIndex);
    }

    /**
     * Every path through this method advances currentImageIndex exactly once and then either loads
     * the next slide or, after the last one, starts FirstFrameWriteTask, so a write failure skips
     * that slide without stopping the chain.
     */
    private void saveAndAdvance()
    {
    if(frameBitmap == null)
    {
      currentImageIndex += 1;
      if (currentImageIndex < slideCount)
      {
        loadCurrentFrame();
      }
      else
        new FirstFrameWriteTask().execute();
    }
    else
    {
     // Exported frames go under outputFolder plus FolderConstants.folderPath, created on first
     // use.
     File framesFolder = new File(outputFolder + FolderConstants.folderPath + "/");
     if (!framesFolder.exists())
         framesFolder.mkdirs();
     // The counter is zero-padded to five digits, so counter 7 gives "frame123_00007.jpg" and
     // names sort in frame order.
     File filepath = new File(framesFolder, "frame123_" + String.format(Locale.US, "%05d", frameCounter) + ".jpg");
     frameCounter++;

      // Records each exported path; the save handler clears this list before a new export.
      VideoMakerApp.imagePaths.add(filepath.getAbsolutePath());
      try
      {
          // Opening the stream fails when the folder could not be created; the outer catch then
          // skips the slide like a failed compress.
          FileOutputStream fos = new FileOutputStream(filepath);
          try
          {
              // JPEG quality 70.
              frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
              fos.flush();
              fos.close();
          }
          catch(Exception exc)
          {
              exc.printStackTrace();
              try { fos.close(); } catch (IOException closeExc) { }
              currentImageIndex += 1;
              if (currentImageIndex < slideCount)
              {
                  loadCurrentFrame();
              }
              else
                  new FirstFrameWriteTask().execute();
              return;
          }
      }
      catch(Exception exc)
      {
          exc.printStackTrace();
          currentImageIndex += 1;
          if (currentImageIndex < slideCount)
          {
              loadCurrentFrame();
          }
          else
              new FirstFrameWriteTask().execute();
          return;
      }
      // After a successful write this advance is the normal path; a catch branch has already
      // advanced and returned.
      currentImageIndex += 1;
      if (VideoMakerActivity.this.currentImageIndex < VideoMakerActivity.this.slideCount)
      {
        loadCurrentFrame();
      }
      else
        new FirstFrameWriteTask().execute();
    }
    }


    /**
     * Asks the image loader for source frame index + 1; success hands over the loaded bitmap,
     * while failure and cancellation pass null so composeFrame decodes the file itself, and
     * onLoadingStarted only logs. Every outcome except start reaches composeFrame, which keeps the
     * chain moving.
     */
    public void loadFrame(final int index)
    {
      Log.e("TAGGG", "PATH Test getImage Call> " + index);
      // Index 0 maps to "frame_00001.jpg" in framesFolderPath.
      imageLoader.loadImage("file://" + framesFolderPath + "/frame_" + String.format(Locale.US, "%05d", index + 1) + ".jpg", new ImageLoadingListener()
      {
        public void onLoadingStarted(String imageUri, View view)
        {
          Log.e("TAGGG", "PATH Test onLoadingStarted > " + imageUri);
        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
          VideoMakerActivity.FrameExporter.this.composeFrame(null, index);
          Log.e("TAGGG", "PATH Test onLoadingFailed > ");
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
          VideoMakerActivity.FrameExporter.this.composeFrame(loadedImage, index);
          Log.e("TAGGG", "PATH Test onLoadingComplete > " + imageUri);
        }

        public void onLoadingCancelled(String imageUri, View view)
        {
          VideoMakerActivity.FrameExporter.this.composeFrame(null, index);
        }
      });
    }

    /**
     * Layers a frame in this order: the slide at (0,0) at its decoded size, each sticker, then the
     * theme overlay, which therefore covers both. When no bitmap could be loaded or decoded,
     * frameBitmap is not replaced, and saveAndAdvance still runs so the export moves on.
     */
    public void composeFrame(Bitmap sourceBitmap, int frameIndex)
    {
        String fileName = "file://" + framesFolderPath + "/frame_" + String.format(Locale.US, "%05d", frameIndex + 1) + ".jpg";
        if(sourceBitmap == null)
        {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName.replace("file://", ""), decodeOptions);
            // Same two-pass decode as the theme image, with the preview size as the target.
            decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, previewWidth, previewHeight);
            decodeOptions.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeFile(fileName.replace("file://", ""), decodeOptions);
        }

        // The chosen filter is applied to every slide, matching what the preview shows.
        if (AppUtils.selectedPosition != -1)
        {
            BitmapEffects bitmapEffects = new BitmapEffects(appContext, sourceBitmap);
            sourceBitmap = bitmapEffects.applyEffect(AppUtils.selectedPosition, false);
        }
        if(sourceBitmap != null)
        {
            // A fresh ARGB_8888 canvas at preview size for each frame, so nothing from the
            // previous slide is carried over.
            frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frameBitmap);
            canvas.drawBitmap(sourceBitmap,0,0,null);
            if (stickers.size() != 0)
            {
                for(int i=0;i<stickers.size();i++)
                {
                    SingleFingerView sfv = stickers.get(i).view;
                    // Sticker geometry is read from its on-screen view; rotation is truncated to
                    // whole degrees.
                    int x = (int)sfv.getImageX();
                    int y = (int)sfv.getImageY();
                    int imgWidth = sfv.getImageWidth();
                    int imgHeight = sfv.getImageHeight();
                    int imgRotate = (int)sfv.getRotation();
                    BitmapDrawable drawable = (BitmapDrawable) sfv.getBitmapDrawable();
                    if (drawable.getBitmap() != null)
                    {
                        // Each sticker is scaled to its on-screen size, then rotated. Rotation
                        // makes the bitmap bounds grow, so it is drawn around the view's centre.
                        Bitmap rotateScaleBitmap = rotateAndScale(drawable.getBitmap(), imgRotate, imgWidth, imgHeight);
                        // Example: a 100x100 sticker rotated 45 degrees becomes about 141x141, and
                        // (100 - 141) / 2 is -20 in Java integer division, so it is drawn 20 px up
                        // and left of the view origin and stays centred on the view.
                        canvas.drawBitmap(rotateScaleBitmap, x + (imgWidth - rotateScaleBitmap.getWidth()) / 2, y + (imgHeight - rotateScaleBitmap.getHeight()) / 2, null);
                    }
                }
            }
            // The overlay is drawn last so it sits above the stickers.
            if (backgroundBitmap != null)
            {
                canvas.drawBitmap(backgroundBitmap,0,0,null);
            }
        }

        saveAndAdvance();
    }

    // Rewrites the first exported frame, then waits for the service before encoding
    class FirstFrameWriteTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Every failure inside is caught and still yields true; the result is passed only to
         * onWriteFinished, which does not read it, so the encode step follows whatever happens
         * here.
         */
        protected Boolean doInBackground(Void... params) {
            try {
                File outputFolderPath = new File(VideoMakerActivity.this.outputFolder + FolderConstants.folderPath + "/");
                Log.e("TAGGG", "PATH Test > " + outputFolderPath.getAbsolutePath() + " Exist> " + outputFolderPath.exists());
                try {
                    FileOutputStream fout = new FileOutputStream(outputFolderPath);
                    try {
                        Bitmap bmp = BitmapFactory.decodeFile(VideoMakerActivity.this.outputFolder + FolderConstants.folderPath + "/" + "frame123_00001.jpg");
                        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, fout);
                        fout.flush();
                        fout.close();
                        return true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return true;
                    }
                }
                catch(Exception e)
                {
                    Log.e("TAGGG", "PATH Test ERROR 3 > " + e.getMessage(), e);
                    e.printStackTrace();
                    return true;
                }


            } catch (Exception e) {
                Log.e("TAGGG", "PATH Test ERROR 4 > " + e.getMessage(), e);
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {

            onWriteFinished(result);
        }

        /**
         * Clears edit states so onResume rebuilds them, recycles the preview bitmap and empties
         * both image-loader caches, then shows the wait dialog. The encode poll is posted before
         * the service restart below, and it starts ffmpeg only after isFinished is seen as true.
         */
        protected void onWriteFinished(Boolean result) {

            super.onPostExecute(result);
            AppUtils.editPackItems.clear();

            if (previewBitmap != null)
                previewBitmap.recycle();

            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            handler.postDelayed(startEncodeWhenReady, 100);
            // The service is restarted only when it is not already running; pendingImages and the
            // initialized flag are cleared first, as in startServiceWhenReady.
            if (ImageCreatorService.isFinished) {
                imageStore.pendingImages.clear();
                VideoMakerApp.initialized = false;
                startService(new Intent(getApplicationContext(), ImageCreatorService.class));
            }
        }
    }
  }
  /**
   * A self-reposting runnable on handler. With 2 s per image the tick is 100 ms; with 5 images the
   * seek bar maximum is 120 ticks, so a full pass takes 12 s.
   */
  class PlaybackController implements Runnable {

    ArrayList<String> pendingFrames = new ArrayList<String>();
    /**
     * Starts true; run() only reposts while this is false.
     */
    boolean isPaused = true;


    /**
     * Shows one frame, then schedules the next tick unless paused. Pausing removes no callback, so
     * an already-posted tick still runs once and then stops the chain.
     */
    @Override
    public void run() {
        showNextPreviewFrame();
        if(!isPaused) {

            handler.postDelayed(playbackController, Math.round(50*secondsPerImage));
        }
    }


    /**
     * Switches the layout into preview mode and schedules the first tick one period later.
     */
    public void startPlayback() {
        isPaused = false;
        startPreview();
        handler.postDelayed(playbackController, Math.round(50*secondsPerImage));
    }


    public void pausePlayback() {
      isPaused = true;
      stopPreview();
    }


    /**
     * Called when the preview reaches the end: pauses, rewinds the tick count and seek bar to 0
     * and pauses the music.
     */
    public void stopPlayback() {
        pausePlayback();
        playbackPosition = 0;

        if(audioPlayer!=null)
        {

        audioPlayer.pause();
        }

        seekBar.setProgress(playbackPosition);
    }
  }

  /**
   * Called only right after the ad object is created in onCreate; its listener callbacks are
   * empty, so nothing else triggers a load.
   */
  public void loadInterstitialAd() {
    this.interstitialAd.loadAd(new AdRequest.Builder().build());
  }

    /**
     * Shows the ad only when it has finished loading; otherwise the call does nothing.
     */
    public void showInterstitialAd() {
        if (this.interstitialAd.isLoaded())
            this.interstitialAd.show();
    }

    /**
     * Doubles the factor while both halved dimensions stay above the request. Example: 4000x3000
     * to 720x720 gives halves 2000x1500, then factor 2 (1000x750 still above), then 4 (500x375
     * fails), so 4 is returned. An image already within either bound returns 1.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Deletes children depth-first and stops at the first child that cannot be deleted, leaving
     * the rest; a path that does not exist returns false from delete().
     */
    public static boolean deleteRecursive(File path) {
        if (path.isDirectory()) {
            for (String child : path.list()) {
                if (!deleteRecursive(new File(path, child))) {
                    return false;
                }
            }
        }
        return path.delete();
    }

  /**
   * Order matters here: bindViews must run before initPager and updateTiming, which use its views,
   * and initImageLoader must run before initPager, which hands the loader to the pager adapter.
   * The service is started before the layout is set, so frame rendering begins straight away.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.glideManager = Glide.with(this);
    this.imageStore.pendingImages.clear();
    // A new maker starts with no stickers and no song of an earlier one.
    stickers.clear();
    PreferenceManager.setMusicEnabled(false);
    VideoMakerApp.initialized = false;
    startService(new Intent(getApplicationContext(), ImageCreatorService.class));
    setContentView(R.layout.activity_create_movie);
    instaIndex = getIntent().getIntExtra("instaidx", 0);
    this.appContext = this;
    bindViews();
    initImageLoader();
    initPager();

    this.imagePaths = this.imageStore.getImagePaths();
    seekBar.setProgress(0);
    if (PreferenceManager.getImageMode().equals("landscape"))
      minimizeButton.setVisibility(View.GONE);
    // Default 2 s per image, so 6 images give totalSeconds 12.
    this.secondsPerImage = 2.0F;
    this.totalSeconds = this.secondsPerImage * AppUtils.imageItems.size();
    updateTiming(this.secondsPerImage, this.totalSeconds, 0);
    // The bundled song is used only when it exists in the app's music folder; playAudio also turns
    // the music flag back on.
    String songPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/" + "music" + "/" + "happybirthdaysong1.mp3";
         if (new File(songPath).exists())
      playAudio(songPath, "Happy Birthday");
         // The interstitial is created and loaded only when the "unlockedad" preference is false.
         if (!new PrefsHelper(this).getBooleanPref("unlockedad", false))
    {
      this.interstitialAd = new InterstitialAd(this);
      this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

      this.interstitialAd.setAdListener(new AdListenerAdapter());
      loadInterstitialAd();
    }
  }

  /**
   * Pausing also runs stopPreview, which rewinds the music to audioOffset.
   */
  protected void onPause() {
    super.onPause();
    if (this.isPlaying)
      this.playbackController.pausePlayback();
  }

  /**
   * Rebuilds the per-image edit states when none exist, sends the user back to image selection
   * when no images remain, and resets the pager adapter so edits made elsewhere are shown.
   */
  protected void onResume() {
    super.onResume();
    if (AppUtils.editPackItems.size() <= 0)
    {
      initImageEditors();
    }
    if (AppUtils.imageItems.size() <= 0) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    }
    if (this.viewPager != null)
      this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
  }

  private void bindViews()
  {
    // Toolbar back and next buttons are wired to backClickListener and nextClickListener; the
    // title shows the number of selected images.
    toolbar = ((Toolbar)findViewById(R.id.toolbar));
      ((ImageButton)findViewById(R.id.ivBtnBack)).setOnClickListener(this.backClickListener);
    ImageButton nextButton = (ImageButton)findViewById(R.id.ivBtnNext);
      nextButton.setImageResource(R.drawable.ic_select_photo);
      nextButton.setOnClickListener(this.nextClickListener);
    CustomTextView titleText = (CustomTextView)findViewById(R.id.toolbar_title);
      titleText.setText("Preview (" + AppUtils.imageItems.size() + ")");
    frameImage = ((ImageView)findViewById(R.id.ivframe));
      previewFrame = ((FrameLayout)findViewById(R.id.fl_preview));
      previewImage = ((ImageView)findViewById(R.id.iv_preview));
      themePreview = ((ImageView)findViewById(R.id.iv_preview_theme));
      seekBar = ((SeekBar)findViewById(R.id.seekbar_player));
      // Consuming every touch means the user cannot drag the seek bar; its progress changes only
      // from code.
      this.seekBar.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
      {
        return true;
      }
    });
      seekTimeText = ((CustomTextView)findViewById(R.id.tv_seek_player));
      editOptionsRow = ((LinearLayout)findViewById(R.id.ll_edit_menu));
      editPanelContainer = ((LinearLayout)findViewById(R.id.ll_sub_menu));
      minimizeButton = ((ImageButton)findViewById(R.id.ivbtn_minimize));
      this.minimizeButton.setOnClickListener(this.minimizeClickListener);
      ((ImageButton)findViewById(R.id.ivbtn_preview_time)).setOnClickListener(this.timeClickListener);
    ((ImageButton)findViewById(R.id.ivbtn_preview_music)).setOnClickListener(this.musicClickListener);
    ((ImageButton)findViewById(R.id.ivbtn_preview_filter)).setOnClickListener(this.filterClickListener);
    ((ImageButton)findViewById(R.id.ivbtn_preview_theme)).setOnClickListener(this.themeClickListener);
    ((ImageButton)findViewById(R.id.ivbtn_preview_sticker)).setOnClickListener(this.stickerClickListener);
    ((ImageButton)findViewById(R.id.ivbtn_preview_video_theme)).setOnClickListener(this.videoThemeClickListener);
      previewButton = ((ImageButton)findViewById(R.id.ivbtn_preview));
      this.previewButton.setOnClickListener(this.previewClickListener);
      stickerContainer = ((FrameLayout)findViewById(R.id.fl_sticker));
  }

  /**
   * Restores the editing layout: toolbar and options row visible, sub-panel hidden, sticker layer
   * back at the top centre. The music is paused and moved to audioOffset, the tick count and seek
   * bar go back to 0, and a new pager adapter is set.
   */
  void stopPreview() {
    this.toolbar.setVisibility(View.VISIBLE);
    this.stickerContainer.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, Gravity.CENTER_HORIZONTAL));
    if (!PreferenceManager.getImageMode().equals("landscape"))
      this.minimizeButton.setVisibility(View.VISIBLE);
    this.editPanelContainer.setVisibility(View.GONE);
    this.editOptionsRow.setVisibility(View.VISIBLE);
    this.isPlaying = false;
    this.previewFrame.setVisibility(View.GONE);
    this.previewButton.setBackgroundResource(R.drawable.preview_play);
    this.pendingSeekMs = -1;
    if (this.audioPlayer != null) {
      if (this.audioPlayer.isPlaying()) {
        this.audioPlayer.pause();
      }
      this.audioPlayer.seekTo(this.audioOffset);
    }
    this.playbackPosition = 0;
    this.seekBar.setProgress(this.playbackPosition);
    this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
    if (this.previewBitmap != null)
      this.previewBitmap.recycle();
  }

  /**
   * Hides the toolbar and editing controls and centres the sticker layer over the preview frame. A
   * player still at position 0 is first moved to audioOffset, then started.
   */
  void startPreview() {
    this.toolbar.setVisibility(View.GONE);
    this.viewPager.removeAllViews();
    this.minimizeButton.setVisibility(View.GONE);
    this.previewButton.setBackgroundResource(R.drawable.preview_stop);
    this.previewFrame.setVisibility(View.VISIBLE);
    this.stickerContainer.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, Gravity.CENTER));
    if (this.audioPlayer != null) {
      if (this.audioPlayer.getCurrentPosition() == 0) {
        this.audioPlayer.seekTo(this.audioOffset);
      }
      this.audioPlayer.start();
    }
    this.isPlaying = true;
  }

    /**
     * Advances only while the seek bar's progress is behind its secondary progress, which is set
     * to the number of frames rendered so far, so playback waits for rendering to catch up. The
     * position is taken modulo that count, e.g. position 5 with 3 frames shows frame 2. Glide
     * delivers the bitmap to previewImage asynchronously.
     */
    private synchronized void showNextPreviewFrame()
    {
        try {
            if (playbackPosition >= seekBar.getMax()) {
                playbackPosition = 0;
                playbackController.stopPlayback();
            } else {
                seekBar.setSecondaryProgress(imageStore.pendingImages.size());
                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {
                    playbackPosition = playbackPosition % imageStore.pendingImages.size();
                    Log.e("filepath", "" + imageStore.pendingImages.get(playbackPosition));
                    glideManager.asBitmap().load(imageStore.pendingImages.get(playbackPosition)).into(new SimpleTarget<Bitmap>() {
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> bVar) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    });

                    playbackPosition++;
                    if (!isUserSeeking) {
                        seekBar.setProgress(playbackPosition);
                    }
                }
            }
        } catch (Exception e) {
            glideManager = Glide.with(this);
        }
    }

  /**
   * The videoLength parameter is not used. The max is 30 ticks per gap between the preview's
   * clips; for example, 5 clips give a max of 120.
   */
  public void updateTiming(float perSecond, float secondTotal, int videoLength) {
    this.secondsPerImage = perSecond;
    this.totalSeconds = secondTotal;
    this.totalDuration = this.totalSeconds;
    this.seekBar.setMax(30 * (AppUtils.imageItems.size() - 1));
    // The displayed length counts gaps between images and is truncated, e.g. 5 images at 2.5 s
    // give 10 s, shown as "00:10".
    int duration = (int) ((AppUtils.imageItems.size() - 1) * this.secondsPerImage);
    seekTimeText.setText(String.format("%02d:%02d", duration / 60, duration % 60));
  }

  /**
   * The panel is added before selectDuration so it opens showing the current per-image and total
   * values.
   */
  void showTimePanel() {
    this.panelState = 1;
    this.editOptionsRow.setVisibility(View.GONE);
    this.editPanelContainer.setVisibility(View.VISIBLE);
    DurationPanel durationEditor = new DurationPanel(this);

    View panelView = durationEditor.createView();
    panelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    this.editPanelContainer.removeAllViews();
    this.editPanelContainer.addView(panelView);

    durationEditor.selectDuration(this.secondsPerImage, this.totalSeconds);
  }

  void showFilterPanel() {
    this.panelState = 1;
    this.editOptionsRow.setVisibility(View.GONE);
    this.editPanelContainer.setVisibility(View.VISIBLE);
    this.editPanelContainer.removeAllViews();

    FilterPanel filterEditor = new FilterPanel(this);
    View panelView = filterEditor.createView();
    this.editPanelContainer.addView(panelView);
  }

  @SuppressLint("ResourceType")
  void showThemePanel() {
    this.panelState = 1;
    this.editOptionsRow.setVisibility(View.GONE);
    this.editPanelContainer.setVisibility(View.VISIBLE);
    this.editPanelContainer.removeAllViews();

    // The reset listener reaches ThemePanel through restoreState before its view is created.
    ThemePanel themeEditor = new ThemePanel(this);
    Bundle bundle = new Bundle();
    bundle.putSerializable("listener", this.resetListener);
    themeEditor.restoreState(bundle);
    this.editPanelContainer.addView(themeEditor.createView());
  }

  /**
   * Empties pendingImages and resets the initialized flag so the preview waits for freshly
   * rendered frames. Glide's memory cache is cleared here on the main thread, while its disk cache
   * is cleared on a new thread, as Glide requires disk-cache clearing off the main thread.
   */
  public void resetImagePipeline() {
    VideoMakerApp.initialized = false;
    this.imageStore.pendingImages.clear();
    Glide.get(this).clearMemory();
    new Thread()
    {
      public void run()
      {
        Glide.get(VideoMakerActivity.this.appContext).clearDiskCache();
      }
    }.start();
    this.glideManager = Glide.with(this);
  }

  /**
   * Both branches do the same work: show the wait dialog, poll until the service is idle and
   * restart it, and reset the pager adapter.
   */
  public void refreshPreview() {
    if (AppUtils.selectedPosition != -1) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Please wait...");
      progressDialog.show();
      this.handler.postDelayed(this.startServiceWhenReady, 100L);
      if (this.viewPager != null) {
        this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
      }
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Please wait...");
      progressDialog.show();
      this.handler.postDelayed(this.startServiceWhenReady, 100L);
      if (this.viewPager != null) {
        this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
      }
    }
  }

  /**
   * Shows the current track in the new panel when one is set. On the first opening only, the
   * bundled song is also tried, which replaces the current player.
   */
  void showAudioPanel() {
    this.panelState = 1;
    this.editOptionsRow.setVisibility(View.GONE);
    this.editPanelContainer.setVisibility(View.VISIBLE);
    this.editPanelContainer.removeAllViews();
    this.audioEditor = new AudioEditPanel(this);

    View panelView = this.audioEditor.createView();
    panelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      if (audioPath != null)
          audioEditor.showTrack(audioPath, audioName, audioOffset, audioDuration);
    if (isDefaultSongPending) {
      isDefaultSongPending = false;
        String mp3Path = (Environment.getExternalStorageDirectory().getPath() + "/" + VideoMakerActivity.this.getResources().getString(R.string.app_folder_name)) + "/" + "music" + "/" + "happybirthdaysong1.mp3";
      if (new File(mp3Path).exists()) {
          playAudio(mp3Path, "Happy Birthday");
      }
    }
    this.editPanelContainer.addView(panelView);
  }

  /**
   * Request code 97 is handled in onActivityResult, which plays the returned audio path.
   */
  public void openAudioSelector(int index) {
    Intent newIntent = new Intent(this, AudioSelectActivity.class);
    newIntent.putExtra("mindex", index);
    startActivityForResult(newIntent, 97);
  }

  /**
   * Records the path and name first, so the panel and the encoder use them even if preparing
   * fails. The prepared listener resets the offset to 0 and updates the panel; on completion the
   * player is moved back to audioOffset without being restarted. The music flag is set whatever
   * prepare did.
   */
  public void playAudio(final String path, final String name) {
      this.audioPath = path;
      this.audioName = name;
      if (this.audioPlayer != null)
          this.audioPlayer = null;
      this.audioPlayer = new MediaPlayer();
      try {
          audioPlayer.setDataSource(path);
          audioPlayer.prepare();
      } catch (IllegalArgumentException e) {
          e.printStackTrace();
      } catch (SecurityException e) {
          e.printStackTrace();
      } catch (IllegalStateException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      this.audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          public void onPrepared(MediaPlayer paramAnonymousMediaPlayer) {
              VideoMakerActivity.this.audioDuration = VideoMakerActivity.this.audioPlayer.getDuration();
              VideoMakerActivity.this.audioOffset = 0;
              if (VideoMakerActivity.this.audioEditor != null)
                  VideoMakerActivity.this.audioEditor.showTrack(path, name, VideoMakerActivity.this.audioOffset, VideoMakerActivity.this.audioDuration);
          }
      });
      this.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          public void onCompletion(MediaPlayer paramAnonymousMediaPlayer) {
              VideoMakerActivity.this.audioPlayer.seekTo(VideoMakerActivity.this.audioOffset);
          }
      });
      PreferenceManager.setMusicEnabled(true);

  }

  /**
   * Only stores the value; playback picks it up at the next preview start, and the encoder at the
   * next export.
   */
  public void setAudioOffset(int offset) {
    this.audioOffset = offset;
  }

  /**
   * With the flag off, VideoEncodeTask builds its command without an audio input.
   */
  public void clearAudio() {
    this.audioPath = null;
    this.audioName = null;
    this.audioOffset = 0;
    this.audioPlayer = null;
    PreferenceManager.setMusicEnabled(false);
  }

  void hideEditPanel() {
    this.editPanelContainer.removeAllViews();
    this.editOptionsRow.setVisibility(View.VISIBLE);
    this.editPanelContainer.setVisibility(View.GONE);
  }

  /**
   * Preview, pager and sticker layer all use the square width for both sides. The preview frame is
   * made visible just long enough to receive its layout parameters, then hidden until playback
   * starts.
   */
  void initPager()
  {
      previewWidth = PreferenceManager.getSquareWidth();
      previewHeight = PreferenceManager.getSquareWidth();
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight, Gravity.CENTER_HORIZONTAL);
      viewPager = ((ViewPager)findViewById(R.id.pager));
      viewPager.setLayoutParams(layoutParams);
      viewPager.setAdapter(new FramePagerAdapter(VideoMakerActivity.this, VideoMakerActivity.this.imageLoader));
      previewFrame.setVisibility(View.VISIBLE);
      previewFrame.setLayoutParams(new FrameLayout.LayoutParams(VideoMakerActivity.this.previewWidth, VideoMakerActivity.this.previewHeight, Gravity.CENTER));
      previewFrame.setVisibility(View.GONE);
      stickerContainer.setLayoutParams(new FrameLayout.LayoutParams(this.previewWidth, this.previewHeight, Gravity.CENTER_HORIZONTAL));
  }

  /**
   * Three levels: while previewing, stop it and restore the menus; with a panel open, close it;
   * otherwise discard the work by clearing the theme, deleting the working folders and the concat
   * list, emptying the image lists and returning to image selection.
   */
  public void onBackPressed() {
    if (this.isPlaying) {
        this.playbackController.pausePlayback();
      this.editPanelContainer.setVisibility(View.GONE);
      this.editPanelContainer.removeAllViews();
      this.editOptionsRow.setVisibility(View.VISIBLE);
      if (PreferenceManager.getImageMode().equals("landscape"))
        this.minimizeButton.setVisibility(View.GONE);
      this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
    }else if (this.panelState == 1) {
        hideEditPanel();
        if (PreferenceManager.getImageMode().equals("landscape"))
            this.minimizeButton.setVisibility(View.GONE);
        this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
      this.panelState = 0;
      if (this.audioEditor != null)
        this.audioEditor = null;
    } else {
        AppUtils.themeImagePath = null;
        VideoMakerActivity.this.deleteFromFolder(FolderConstants.folderName);
        VideoMakerActivity.this.deleteFromFolder(".tmp");
        VideoMakerActivity.this.deleteFromFolder(".video.txt");
        this.imageStore.getImagePaths().clear();
        this.imageStore.getCropPaths().clear();
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
  }

  /**
   * Configures the shared loader once with a weak-reference memory cache, disk caching, RGB_565
   * bitmaps (2 bytes per pixel instead of 4) and a 400 ms fade-in.
   */
  private void initImageLoader() {
      if (this.imageLoader == null) {
          ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
          this.imageLoader = ImageLoader.getInstance();
          this.imageLoader.init(config);
      }
  }

  /**
   * When an ad is loaded the tap only shows the ad; the theme panel opens on a tap made while no
   * ad is loaded.
   */
  View.OnClickListener videoThemeClickListener = new View.OnClickListener() {
      public void onClick(View paramAnonymousView) {
          if ((interstitialAd != null) && (interstitialAd.isLoaded())) {
              showInterstitialAd();
          } else {
              minimizeButton.setVisibility(View.VISIBLE);
              minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
              showThemePanel();
          }
      }
  };
  public static ImageView previewImage;
    /**
     * Request code 99 is handled in onActivityResult, which re-renders the frames and returns the
     * pager to the edited photo.
     */
    public void openPhotoEditor(int editIndex) {
        Intent newIntent = new Intent(this.appContext, PhotoEditorActivity.class);
        newIntent.putExtra("position", editIndex);
        newIntent.putExtra("viewsave", 1);
        startActivityForResult(newIntent, 99);
    }

  /**
   * Codes: 99 photo editor, 98 theme picker, 97 audio picker, 96 sticker picker. The photo and
   * theme results restart frame rendering behind a wait dialog; audio and sticker results are used
   * only with RESULT_OK.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 99) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        this.handler.postDelayed(this.startServiceWhenReady, 100);
        if (this.viewPager != null) {
            this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
            // The editor's save returns the photo's position; backing out of it returns no data.
            if (data != null)
                this.viewPager.setCurrentItem(data.getIntExtra("position", 0));
        }
    } else if (requestCode == 98) {
        if (AppUtils.musicName != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            this.handler.postDelayed(this.startServiceWhenReady, 100);
            if (this.viewPager != null) {
                this.viewPager.setAdapter(new FramePagerAdapter(this, this.imageLoader));
            }
        } else {
            // Without a music name from the theme, the adapter is switched to frame paths.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            this.handler.postDelayed(this.startServiceWhenReady, 100);
            if (this.viewPager != null) {
                FramePagerAdapter framePagerAdapter = new FramePagerAdapter(this, this.imageLoader);
                framePagerAdapter.useFramePaths = true;
                this.viewPager.setAdapter(framePagerAdapter);
            }
        }
    } else if (requestCode == 97) {
        if (resultCode == RESULT_OK) {
            playAudio(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
        }
    } else if (requestCode == 96 && resultCode == RESULT_OK) {
        try {
            String stickerPath = data.getStringExtra("sticker");
            if (stickerPath.startsWith("http"))
            {
                Glide.with(getApplicationContext()).asBitmap().load(stickerPath).into(new SimpleTarget<Bitmap>() {
                               public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> bVar) {
                                   stickerBitmap = bitmap;
                                   addStickerView();
                               }
                           });
            }
            else
            {
                stickerBitmap = BitmapFactory.decodeStream(getAssets().open(data.getStringExtra("sticker").replace("assets://", "")));
                addStickerView();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

  /**
   * Inflating with the container as root attaches the new view and returns the container, so the
   * new sticker is its last child. Its tag is the list size before adding, e.g. with 2 stickers it
   * becomes "2" at index 2. Handles are hidden on all stickers, then shown on the new one.
   */
  void addStickerView()
  {
      LayoutInflater inflater = LayoutInflater.from(VideoMakerActivity.this);
      FrameLayout rootContainer = (FrameLayout)inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
      currentSticker = ((SingleFingerView)rootContainer.getChildAt(rootContainer.getChildCount() - 1));
      currentSticker.setTag("" + stickers.size());
      currentSticker.setViewTag("" + stickers.size());
      stickers.add(new StickerItem(currentSticker, stickers.size()));
      currentSticker.setDrawable(new BitmapDrawable(stickerBitmap));
      for(int i=0;i<stickers.size();i++)
      {
          stickers.get(i).view.hideHandles();
      }
      currentSticker.showHandles();
  }

  private void showSaveDialog()
  {
    final Dialog saveDialog = new Dialog(this);
    saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    saveDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.btn_dialog);
    saveDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
    saveDialog.setContentView(R.layout.dialog_story_caption);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = saveDialog.getWindow();
    layoutParams.copyFrom(window.getAttributes());
    // On screens 720 px wide or more the dialog is 320 dp wide; on narrower screens it fills the
    // width.
    if (AppUtils.getScreenWidth() >= 720) {
        layoutParams.width = AppUtils.dpToPx(320);
    } else {
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = AppUtils.dpToPx(8);
    }
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(layoutParams);

    final EditText editText = (EditText)saveDialog.findViewById(R.id.edStoryName);
    long now = System.currentTimeMillis();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(now);
    // The default name appends the current month, day, year, hour, minute and second separated by
    // spaces, so names made a second apart differ.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
    editText.setText("Birthday " + dateFormat.format(calendar.getTime()));
    editText.selectAll();
    editText.requestFocus();
    saveDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    ImageView ivStoryThumb = (ImageView)saveDialog.findViewById(R.id.ivStoryThumb);
    String fullPath = AppUtils.imageItems.get(0).path;
    if (AppUtils.imageItems.get(0).uploaded)
      fullPath = "file://" + fullPath;
    imageLoader.displayImage(fullPath, ivStoryThumb);

    CustomTextView tvSave = (CustomTextView)saveDialog.findViewById(R.id.tvSave);
    CustomTextView tvCancel = (CustomTextView)saveDialog.findViewById(R.id.tvCancel);

    tvCancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        saveDialog.dismiss();
      }
    });
    // An empty name shows a toast and keeps the dialog open. Otherwise the concat list is
    // rewritten from pendingImages before the name is checked, and an existing MP4 of the same
    // name also keeps the dialog open; only a new name dismisses it and starts the export.
    tvSave.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        boolean isSaved = false;
        VideoMakerApp.imagePaths.clear();
        String outputName = editText.getText()+"";
        if(outputName.equals(""))
        {
          Toast.makeText(appContext,"Please Enter Story Name.",Toast.LENGTH_SHORT).show();
          editText.setFocusable(true);
          editText.setSelected(true);
        }
        else
        {
          // block until the image service has finished
          while(!ImageCreatorService.isFinished)
          {
          }

          outputFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
          ImageUtils.appendLog(getApplicationContext(), "\nFOlder Path...=" + outputFolder);
          File appFolder = new File(outputFolder);
          if (!appFolder.exists())
            appFolder.mkdir();
          listFile = new File(appFolder, ".video.txt");
          listFile.delete();
          int i = 0;
          while (i < imageStore.pendingImages.size())
          {
            // Each line has the form file '<path>' as ffmpeg's concat demuxer expects; the "-safe
            // 0" option in the encode command allows these absolute paths.
            appendListEntry(String.format("file '%s'", new Object[] { imageStore.pendingImages.get(i) }));
            i += 1;
          }
          File videoFile = new File(appFolder, outputName+".mp4");
          if (videoFile.exists())
          {
            Toast.makeText(appContext, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
            editText.setFocusable(true);
            editText.setSelected(true);
          }
          else
          {
            isSaved = true;
          }
        }
        if(isSaved)
        {
          saveDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          saveDialog.dismiss();
          startEncoding(outputName);
        }
      }
    });
    saveDialog.show();
  }

  /**
   * Shows the encoding dialog and releases the preview player, since ffmpeg reads the audio from
   * audioPath. The MP4 goes into outputFolder, so it must already be set by the save handler; a
   * name "Party" gives <outputFolder>/Party.mp4. Starting FrameExporter begins the export chain.
   */
  private void startEncoding(String videoName)
  {
    this.encodingDialog = new ProgressDialog(this.appContext);
    this.encodingDialog.setMessage(getResources().getString(R.string.create_video));
    this.encodingDialog.setCancelable(false);
    this.encodingDialog.show();
    if (this.audioPlayer != null) {
        this.audioPlayer.release();
        this.audioPlayer = null;
    }
    this.outputVideoPath = this.outputFolder;
    File outputVideoFolder = new File(this.outputVideoPath);
    if (!outputVideoFolder.exists())
        outputVideoFolder.mkdirs();
    this.outputVideoPath = (outputVideoFolder.getAbsolutePath() + "/" + videoName + ".mp4");
    new FrameExporter().loadCurrentFrame();
  }

  /**
   * Removes only .jpg and .png files directly in the folder; subfolders and other files stay.
   */
  private void deleteImagesIn(String folderPath)
  {
    File folder = new File(folderPath);
    if (folder.exists())
    {
      File[] files = folder.listFiles();
      if (files != null)
        for (int i = 0; i < files.length; i++)
        {
          File file = files[i];
          if ((file.getName().endsWith(".jpg")) || (file.getName().endsWith(".png")))
            file.delete();
        }
    }
  }

  /**
   * Opens the list in append mode for every line, creating the folder and file when missing; this
   * is the same file as listFile, which the save handler deletes first so old entries do not
   * remain.
   */
  public void appendListEntry(String line)
  {
    File file = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append(getResources().getString(R.string.app_folder_name)).toString());
    if (!file.exists())
      file.mkdir();
    file = new File(file, ".video.txt");
    if (!file.exists())
      try
      {
        file.createNewFile();
      }
      catch (IOException e)
      {
        Log.e("TAGGG", "PATH Test ERROR 0 > " + e.getMessage(), e);
        e.printStackTrace();
      }
    try
    {
      BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
      writer.append(line);
      writer.newLine();
      writer.close();
      return;
    }
    catch (IOException e)
    {
      Log.e("TAGGG", "PATH Test ERROR 2 > " + e.getMessage(), e);
      e.printStackTrace();
    }
  }

  /**
   * Scales with filtering first and rotates afterwards, so the rotated bounds grow beyond the
   * requested size; a 90 degree turn of a 200x100 target returns 100x200.
   */
  public Bitmap rotateAndScale(Bitmap bitmap, int degrees, int width, int height)
  {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

    /**
     * Every callback is empty; nothing reacts to loading, failure or closing of the ad.
     */
    private class AdListenerAdapter extends AdListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    }
  /**
   * Builds one of three ffmpeg commands and runs it as a child process, feeding its stderr lines
   * to parseEncodeProgress for the dialog percentage.
   */
  class VideoEncodeTask extends AsyncTask<java.lang.Void,java.lang.Void,java.lang.Boolean> 
  {
    String[] command = null;

    VideoEncodeTask()
    {
    }

    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    protected Boolean doInBackground(java.lang.Void[] paramVarArgs)
    {
        // With music the concat list is input 0 and the track input 1, mapped as video 0:0 and
        // audio 1:0; "-ss" before the second input seeks only the audio, by whole seconds of the
        // offset.
        if (PreferenceManager.isMusicEnabled())
        {
            // Both sides are in milliseconds. Example: a 60000 ms track at offset 15000 leaves
            // 45000, which is not below a 12 s video's 12000, so the second command with
            // "-shortest" and a 720-pixel-high scale is used.
            int time = Math.round(VideoMakerActivity.this.totalSeconds);

            time *= 1000;
            audioDuration -= audioOffset;
            Log.e("slidePerSecond", "" + VideoMakerActivity.this.secondsPerImage);
            Log.e("TAGGG", "IOException Candy> " + (audioDuration < time));
            if (audioDuration < time)
            {
                command = new String[]{
                        FileUtils.getFFmpeg(VideoMakerActivity.this),
                        "-y",
                        "-r",
                        ""
                                + 30.0F / VideoMakerActivity.this.secondsPerImage,
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        VideoMakerActivity.this.listFile
                                .getAbsolutePath(),
                        "-ss",
                        ""
                                + VideoMakerActivity.this.audioOffset
                                / 1000,
                        "-i",
                        VideoMakerActivity.this.audioPath,
                        "-map",
                        "0:0",
                        "-map",
                        "1:0",
                        "-vcodec",
                        "libx264",
                        "-acodec",
                        "aac",
                        "-r",
                        "30",
                        "-pix_fmt",
                        "yuv420p",
                        "-strict",
                        "experimental",
                        "-preset",
                        "ultrafast",
                        VideoMakerActivity.this.outputVideoPath };
            }
            else
            {
                // "-shortest" ends the output with the shorter stream, and "scale=-2:720" keeps
                // the aspect ratio with an even width.
                command = new String[]{
                        FileUtils.getFFmpeg(VideoMakerActivity.this),
                        "-y",
                        "-r",
                        ""
                                + 30.0F / VideoMakerActivity.this.secondsPerImage,
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        VideoMakerActivity.this.listFile
                                .getAbsolutePath(),
                        "-ss",
                        ""
                                + VideoMakerActivity.this.audioOffset
                                / 1000,
                        "-i",
                        VideoMakerActivity.this.audioPath,
                        "-map",
                        "0:0",
                        "-map",
                        "1:0",
                        "-vcodec",
                        "libx264",
                        "-acodec",
                        "aac",
                        "-r",
                        "30",
                        "-pix_fmt",
                        "yuv420p",
                        "-strict",
                        "experimental",
                        "-shortest",
                        "-preset",
                        "ultrafast",
                        "-vf",
                        "scale=-2:720",
                        VideoMakerActivity.this.outputVideoPath };
            }
        }
        else
        {
            // Without music the length is set with "-t" as the number of gaps times the seconds
            // per image, truncated; 6 paths at 2 s give 10 s.
            command = new String[]{
                    FileUtils.getFFmpeg(VideoMakerActivity.this),
                    "-r",
                    ""
                            + 30.0F / VideoMakerActivity.this.secondsPerImage,
                    "-f",
                    "concat",
                    "-safe",
                    "0",
                    "-i",
                    VideoMakerActivity.this.listFile
                            .getAbsolutePath(),
                    "-strict",
                    "experimental",
                    "-r",
                    "30",
                    "-t",
                    ""
                            + (int) ((VideoMakerActivity.this.imagePaths.size() - 1)
                            * VideoMakerActivity.this.secondsPerImage),
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2",
                    VideoMakerActivity.this.outputVideoPath };

        }
        ImageUtils.appendLog(getApplicationContext(), "\nARGS=...=" + Arrays.toString(command));
        System.gc();
        Process process = null;
        try
        {
            Log.e("TAGGG", "IOException args list> " + Arrays.toString(command));
          // An argument array runs the binary directly without a shell. True is returned once
          // Util.isProcessCompleted reports completion; only an IOException from starting or
          // reading yields false. The finally block hands the process to Util.destroyProcess in
          // both cases.
          process = Runtime.getRuntime().exec(command);
          Log.e("TAGGG",  "IOException process> " + (!Util.isProcessCompleted(process)));
          while (!Util.isProcessCompleted(process))
          {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
              String string = reader.readLine();
            if (string != null)
            {
                Log.e("TAGGG", "IOException > " + string);
                VideoMakerActivity.this.parseEncodeProgress(string);
            }
          }
          Log.e("TAGGG", "IOException RUN success ");
            return true;
        }
        catch (IOException e)
        {
            Log.e("TAGGG", "IOException Error " + e.getMessage(), e);
            ImageUtils.appendLog(getApplicationContext(), "\nIOException...=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        finally
        {
            Log.e("finally", "finally");
            Util.destroyProcess(process);
        }
    }

    /**
     * When the encoder could not start, the frames stay and the dialog closes. Otherwise the
     * frames are cleaned up, media scan makes the file visible, and the viewer opens after 2 s.
     */
    protected void onPostExecute(Boolean success)
    {
      super.onPostExecute(success);
      if (!success) {
        VideoMakerActivity.this.encodingDialog.dismiss();
        Toast.makeText(VideoMakerActivity.this.appContext, "Video could not be saved.", Toast.LENGTH_SHORT).show();
        return;
      }
      VideoMakerActivity.this.deleteImagesIn(VideoMakerActivity.this.outputFolder);
      VideoMakerActivity.this.deleteFromFolder(FolderConstants.folderName);
      VideoMakerActivity.this.deleteFromFolder(".tmp");
      VideoMakerActivity.this.deleteFromFolder(".video.txt");
      VideoMakerActivity.this.imageStore.getImagePaths().clear();
      VideoMakerActivity.this.imageStore.getCropPaths().clear();
      PreferenceManager.setIndexId(0);
      MediaScannerConnection.scanFile(VideoMakerActivity.this.appContext, new String[]{VideoMakerActivity.this.outputVideoPath}, new String[]{"mp4"}, null);
      VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.openVideoRunnable, 2000L);
    }
  }

    /**
     * Converts the last time field on a line into elapsed seconds and a percentage. Example:
     * "time=00:01:05.40" gives 0*3600 + 1*60 + 5.40 = 65.4 s, and with totalDuration 130 the
     * result is 50; a line without "time=" returns the previous percentage.
     */
    private int parseEncodeProgress(String line)
    {
        int max = progressPercent;
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        if (!TextUtils.isEmpty(line) && line.contains("time="))
        {
            max = 0;
            while (matcher.find())
            {
                String match = matcher.group();
                String timeText = match.substring(match.lastIndexOf('=') + 1);
                String[] timeParts = timeText.split(":");
                float hours = Float.valueOf(timeParts[0]) * 3600;
                float mins = Float.valueOf(timeParts[1]) * 60;
                float secs = Float.valueOf(timeParts[2]);
                float totalSecond = hours + mins + secs;
                Log.e("TAGGG", "IOException RUN totalSecond: " + totalSecond);
                max = (int) (100 * totalSecond / this.totalDuration);
                updateEncodeProgress(totalSecond);
            }
            progressPercent = max;
        }
        else
        {
            max = progressPercent;
            Log.e("time", "not contain time " + line);
        }
        return max;
    }

    /**
     * Called from the encoding thread, so the dialog update is posted to the main looper. Two
     * points are added for display and the value is capped at 100: 65.4 of 130 s gives 50.3, shown
     * as "52%", and anything above 98 shows "100%".
     */
    private void updateEncodeProgress(final float seconds)
    {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.post(new Runnable() {
            public void run() {
                exportProgress = seconds * 100.0 / totalDuration;
                Log.e("updateInMili1", "totalSecond:" + exportProgress);
                Log.e("TAGGG", "IOException RUN updateInMili1: " + exportProgress);
                if(exportProgress + 2 > 100)
                {
                    exportProgress = 100;
                    Log.e("updateInMili2", "totalSecond:" + exportProgress);
                    Log.e("TAGGG", "IOException RUN updateInMili2: " + exportProgress);
                }
                else
                {
                    exportProgress += 2;
                    Log.e("updateInMili3", "totalSecond:" + exportProgress);
                    Log.e("TAGGG", "IOException RUN updateInMili3: " + exportProgress);
                }

                CharSequence message = "Creating birthday Video... ";
                message = new StringBuilder().append(message).append(String.format("%.0f", exportProgress)).append("%").toString();
                encodingDialog.setMessage(message);

            }
        });
    }

  /**
   * Replaces the list with one new EditState per image, starting with no matrix or paths,
   * brightness and contrast 0 and saturation 256.
   */
  void initImageEditors()
  {
      AppUtils.editPackItems = new ArrayList<>();
    int count = AppUtils.imageItems.size();
    int j = 0;
    while (j < count)
    {
      EditState editState = new EditState();
      editState.imageMatrix = null;
      editState.paths = null;
      editState.brightness = 0;
      editState.contrast = 0;
      editState.saturation = 256;
      AppUtils.editPackItems.add(editState);
      j += 1;
    }
  }

  /**
   * Resolves the name inside the app folder and deletes it whether it is a file or a folder tree.
   */
  private void deleteFromFolder(String name)
  {
    deleteRecursive(new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append("/").append(getResources().getString(R.string.app_folder_name)).append("/").append(name).toString()));
  }

  /**
   * Empties the loader caches and dismisses any open wait dialog before the window goes away.
   */
  protected void onDestroy()
  {
    if (this.imageLoader != null)
    {
      this.imageLoader.clearMemoryCache();
      this.imageLoader.clearMemoryCache();
      this.imageLoader.clearDiskCache();
    }
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Always pauses the preview first. With a panel open it closes the panel; otherwise it toggles
   * the options row, switching between the minimize and maximize icons. In landscape mode the
   * button is hidden.
   */
  View.OnClickListener minimizeClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (VideoMakerActivity.this.isPlaying)
        VideoMakerActivity.this.playbackController.pausePlayback();
      if (VideoMakerActivity.this.panelState == 1)
      {
        VideoMakerActivity.this.panelState = 0;
        VideoMakerActivity.this.editPanelContainer.setVisibility(View.GONE);
        VideoMakerActivity.this.editOptionsRow.setVisibility(View.VISIBLE);
        VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        if (PreferenceManager.getImageMode().equals("landscape"))
          VideoMakerActivity.this.minimizeButton.setVisibility(View.GONE);
      }
      else
      {
          if (PreferenceManager.getImageMode().equals("landscape"))
              VideoMakerActivity.this.minimizeButton.setVisibility(View.GONE);
          if (editOptionsRow.getVisibility() == View.GONE)
          {
              editOptionsRow.setVisibility(View.VISIBLE);
              minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
          }
          else
          {
              editOptionsRow.setVisibility(View.GONE);
              minimizeButton.setImageResource(R.drawable.ic_preview_menumaximize);
          }
      }
    }
  };

  /**
   * Pauses the preview; when an ad is loaded the tap only shows the ad, otherwise the wait dialog
   * opens and showSaveDialogWhenReady shows the naming dialog once the service is idle.
   */
  View.OnClickListener nextClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (VideoMakerActivity.this.isPlaying)
          VideoMakerActivity.this.playbackController.pausePlayback();
      if ((VideoMakerActivity.this.interstitialAd != null) && (VideoMakerActivity.this.interstitialAd.isLoaded()))
      {
          VideoMakerActivity.this.showInterstitialAd();
      }
      else
      {
          ImageUtils.appendLog(VideoMakerActivity.this.getApplicationContext(), "\nStarted...");
          VideoMakerActivity.this.progressDialog = new ProgressDialog(VideoMakerActivity.this);
          VideoMakerActivity.this.progressDialog.setIndeterminate(true);
          VideoMakerActivity.this.progressDialog.setCancelable(false);
          VideoMakerActivity.this.progressDialog.setMessage("Please wait...");
          VideoMakerActivity.this.progressDialog.show();
          VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.showSaveDialogWhenReady, 100L);
      }
    }
  };

  /**
   * Toggles the preview; both directions hide the sub-panel and restore the minimize icon, and
   * starting playback also hides the options row.
   */
  View.OnClickListener previewClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (VideoMakerActivity.this.isPlaying)
      {
        VideoMakerActivity.this.playbackController.pausePlayback();
        VideoMakerActivity.this.editPanelContainer.setVisibility(View.GONE);
        VideoMakerActivity.this.editOptionsRow.setVisibility(View.VISIBLE);
        VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
      }
      else
      {
        VideoMakerActivity.this.playbackController.startPlayback();
        VideoMakerActivity.this.editPanelContainer.setVisibility(View.GONE);
        VideoMakerActivity.this.editOptionsRow.setVisibility(View.GONE);
        VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
      }
    }
  };
}

/*
 * Pages a ViewPager through frame previews and, while building each page, renders every cropped
 * photo into composed JPEG frames on external storage. The constructor fixes the frame size and
 * the storage folders. instantiateItem then reads shared AppUtils state (theme image path,
 * selected effect index), clears VideoMakerApp.imagePaths and passes each crop through
 * composeFrame, which scales and layers the images and hands the result to saveFrame. Each page's
 * own image comes through the image loader in loadFrameInto, whose callbacks reach showFrame, and
 * showFrame can rebuild all frames again when an effect is selected.
 */
package com.weltaza.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.effects.BitmapEffects;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("ALL")
class FramePagerAdapter extends PagerAdapter {
  LayoutInflater inflater;
  VideoMakerApp mediaStore = VideoMakerApp.getInstance();
  Context context;
  ImageLoader imageLoader;
  /**
   * Read once when the adapter is created, because field initializers run before the constructor
   * body, so crops added later are not seen here; frameCount bounds every frame rebuild loop.
   */
  ArrayList<String> framePaths = mediaStore.getCropPaths();
  int frameCount = framePaths.size();
  Bitmap currentBitmap;
  Bitmap placeholder = null;
  boolean useFramePaths = false;
  String storageDir;
  String subFolder;
  String framesDir;
  int frameWidth;
  int frameHeight;

  @SuppressWarnings("deprecation")
  public FramePagerAdapter(Context context, ImageLoader imageLoader) {
    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.imageLoader = imageLoader;
    // Clearing both caches makes later displayImage calls load from disk instead of serving
    // earlier cached copies of the same paths.
    if (this.imageLoader != null) {
      this.imageLoader.clearDiskCache();
      this.imageLoader.clearMemoryCache();
    }

    // Only square mode sets a size, using the square width for both sides; in any other mode
    // frameWidth and frameHeight stay 0, and that 0 also reaches the sampling and the cell layout
    // parameters.
    if (PreferenceManager.getImageMode().equals("square")) {
      frameWidth = PreferenceManager.getSquareWidth();
      frameHeight = PreferenceManager.getSquareWidth();
    }
    // framesDir is where loadFrameInto reads page images from, while storageDir is the root that
    // saveFrame writes under.
    framesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder_name) + FolderConstants.folderPath;
    storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_folder_name);
  }

  @Override
  public int getCount() {
    // The page count comes from AppUtils.imageItems, not from the crop list that frame rebuilds
    // loop over.
    return AppUtils.imageItems.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Pages are keyed by their root view, so the row layout's root must be a LinearLayout or this
    // cast and the one in destroyItem fail.
    return view == ((LinearLayout) object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((LinearLayout) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    int index = 0;
    View itemView = inflater.inflate(R.layout.row_fancycard_list, container, false);
    ImageView photoView = (ImageView) itemView.findViewById(R.id.ivPhoto);
    FrameLayout gridItemContainer = (FrameLayout) itemView.findViewById(R.id.flGridCell);
    ImageView editIcon = (ImageView) itemView.findViewById(R.id.ivbtn_edit_photo);
    ImageView videoIcon = (ImageView) itemView.findViewById(R.id.ivframe);

    if (AppUtils.themeImagePath != null) {

      // Two-pass decode: the first pass reads only the bounds, then the second decodes at the
      // computed sample size, so the theme image is not loaded at full resolution.
      BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
      bmpOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(AppUtils.themeImagePath.replace("file://", ""), bmpOptions);
      bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, frameWidth, frameHeight);
      bmpOptions.inJustDecodeBounds = false;
      currentBitmap = BitmapFactory.decodeFile(AppUtils.themeImagePath.replace("file://", ""), bmpOptions);
      // An index of -1 means no effect; otherwise the effected theme image becomes the overlay for
      // every crop and is published as previewBitmap. imagePaths is cleared first so that it ends
      // with one path per crop, in crop order.
      if (AppUtils.selectedPosition != -1) {
        currentBitmap = new BitmapEffects(context, currentBitmap).applyEffect(AppUtils.selectedPosition, false);

        AppUtils.previewBitmap = currentBitmap;
        VideoMakerApp.imagePaths.clear();

        for (index = 0; index < frameCount; index++) {
          Bitmap bm = BitmapFactory.decodeFile(framePaths.get(index));
          composeFrame(bm, currentBitmap, index, true);

        }
      } else {
        // Without an effect, loadBitmap decodes the theme file again at full size for each crop
        // instead of reusing the sampled currentBitmap.
        VideoMakerApp.imagePaths.clear();

        for (index = 0; index < frameCount; index++) {
          Bitmap bm = BitmapFactory.decodeFile(framePaths.get(index));
          composeFrame(bm, loadBitmap(AppUtils.themeImagePath), index, true);

        }

      }

      // currentBitmap stays the sampled, possibly effected theme image, and showFrame reuses it as
      // the overlay when it rebuilds frames.
      AppUtils.overlayBitmap = currentBitmap;
      videoIcon.setImageBitmap(currentBitmap);

    } else if (useFramePaths) {
      VideoMakerApp.imagePaths.clear();

      for (index = 0; index < frameCount; index++) {
        Bitmap bm = BitmapFactory.decodeFile(framePaths.get(index));
        composeFrame(bm, bm, index, true);

      }

    }

    // The page position is captured for the click, and the context must be a VideoMakerActivity or
    // the cast fails.
    editIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VideoMakerActivity activity = (VideoMakerActivity) context;
        activity.openPhotoEditor(position);

      }
    });

    // Page names come from position + 1 padded to five digits, so position 0 reads frame_00001.jpg
    // from framesDir.
    loadFrameInto("file://" + framesDir
            + "/frame_" + String.format(Locale.US, "%05d", position + 1) + ".jpg",
        photoView,
        position);

    gridItemContainer.setLayoutParams(new LinearLayout.LayoutParams(frameWidth, frameHeight));

    container.addView(itemView);
    return itemView;
  }


  /**
   * bitmap is drawn first and overlayBitmap over it, both scaled to the same size. Example: base
   * width 720 and bitmap 1440x960 gives scale min(0.5, 0.75) = 0.5, so both become 720x480.
   */
  public Bitmap composeFrame(Bitmap bitmap, Bitmap overlayBitmap, int index, boolean saveFrame) {
    // The overlay's width is the target box, and the scale fits the photo's longer side into it.
    // Both inputs are then stretched to the same newWidth x newHeight, so an overlay with a
    // different aspect ratio is distorted to match the photo.
    int baseWidth = overlayBitmap.getWidth();
    float scale = Math.min((float) baseWidth / (float) bitmap.getWidth(),
        (float) baseWidth / (float) bitmap.getHeight());
    int newWidth = Math.round((float) bitmap.getWidth() * scale);
    int newHeight = Math.round((float) bitmap.getHeight() * scale);

    Bitmap scaledFrameBitmap = Bitmap.createScaledBitmap(overlayBitmap,
        newWidth,
        newHeight,
        true);

    Bitmap scaledPhotoBitmap = Bitmap.createScaledBitmap(bitmap,
        newWidth,
        newHeight,
        true);

    // The result uses the overlay's pixel config; the photo is painted first, so the overlay
    // covers it wherever the overlay is opaque.
    Bitmap finalBitmap = Bitmap.createBitmap(newWidth,
        newHeight, overlayBitmap.getConfig());
    Matrix identityMatrix = new Matrix();
    Canvas c = new Canvas(finalBitmap);
    c.drawBitmap(scaledPhotoBitmap, identityMatrix, null);
    c.drawBitmap(scaledFrameBitmap, 0, 0, null);
    if (saveFrame)
      saveFrame(finalBitmap, index);

    return finalBitmap;

  }


  /**
   * Writes one frame under storageDir, or under storageDir/subFolder when subFolder is set. The
   * name is frame123_ followed by index + 1 padded to five digits, so index 4 gives
   * frame123_00005.jpg.
   */
  private void saveFrame(Bitmap bitmap, int index) {
    if (this.storageDir == null) {
      this.storageDir = Environment.getExternalStorageDirectory().getPath() + "/";
    }
    File folder = null;
    if (subFolder == null)
      folder = new File(this.storageDir
          + FolderConstants.folderPath
          + "/");
    else
      folder = new File(this.storageDir + "/" + subFolder);
    if (!folder.exists()) {
      folder.mkdirs();
    }

    File frameFile = new File(folder, "frame123_" + String.format(Locale.US, "%05d", index + 1) + ".jpg");

    // The path is added before the file is opened, so imagePaths gains an entry on every call,
    // even when writing fails.
    VideoMakerApp.imagePaths.add(frameFile.getAbsolutePath());

    FileOutputStream outStream;
    try {
      outStream = new FileOutputStream(frameFile);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    try {

      // JPEG at quality 70; an error during compress, flush or close is swallowed after a
      // best-effort close.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
      outStream.flush();
      outStream.close();
    } catch (Exception e) {
      try { outStream.close(); } catch (IOException closeException) { }
    }
  }


  private Bitmap loadBitmap(String path) {
    Bitmap bitmap = null;
    path = path.replace("file://", "");
    try {
      File file = new File(path);
      if (file.exists()) {
        bitmap = BitmapFactory.decodeFile(path);
      }
    } catch (Exception e) {
    }
    return bitmap;
  }

  /**
   * Every loader outcome except start ends in showFrame; failure and cancel pass null so that
   * showFrame decodes the file itself.
   */
  void loadFrameInto(final String path, final ImageView imageView, final int position) {
    imageLoader.displayImage(path, imageView, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        showFrame(null, path, imageView, position);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        showFrame(loadedImage, path, imageView, position);
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        showFrame(null, path, imageView, position);
      }
    });
  }


  void showFrame(Bitmap frameBitmap, String path, ImageView imageView, int position) {

    // The fallback decode uses the same two-pass sampling as the theme image, and it can still
    // yield null if the file cannot be decoded.
    if (frameBitmap == null) {
      BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
      bmpOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path.replace("file://", ""), bmpOptions);
      bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, frameWidth, frameHeight);
      bmpOptions.inJustDecodeBounds = false;
      frameBitmap = BitmapFactory.decodeFile(path.replace("file://", ""), bmpOptions);
    }
    imageView.setImageBitmap(frameBitmap);

    // With an effect selected, the view shows the effected copy and all frames are rewritten. With
    // a theme, each crop gets the effect and sits under currentBitmap; without one, each crop is
    // overlaid by an effected copy of itself.
    if (AppUtils.selectedPosition != -1) {
      imageView.setImageBitmap(new BitmapEffects(context, frameBitmap).applyEffect(AppUtils.selectedPosition, false));

      if (AppUtils.themeImagePath != null) {
        VideoMakerApp.imagePaths.clear();

        for (int index = 0; index < frameCount; index++) {

          Bitmap bm = new BitmapEffects(context, BitmapFactory.decodeFile(framePaths.get(index)))
              .applyEffect(AppUtils.selectedPosition, false);

          composeFrame(bm, currentBitmap, index, true);

        }
      } else {

        VideoMakerApp.imagePaths.clear();

        for (int index = 0; index < frameCount; index++) {
          Bitmap bm = BitmapFactory.decodeFile(framePaths.get(index));
          composeFrame(bm,
              new BitmapEffects(context, bm).applyEffect(AppUtils.selectedPosition, false),
              index, true);

        }

      }
    }
  }


  /**
   * Example: a 4000x3000 image with a 1000x1000 request gives halves 2000 and 1500. At size 1 both
   * exceed 1000, so the size doubles to 2; then 1500/2 = 750 fails the test, so the result is 2.
   */
  public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int sampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest sampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / sampleSize) > reqHeight
          && (halfWidth / sampleSize) > reqWidth) {
        sampleSize *= 2;
      }
    }

    return sampleSize;
  }

}

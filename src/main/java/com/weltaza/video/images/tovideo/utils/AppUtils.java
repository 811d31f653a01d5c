/*
 * Holds process-wide mutable state in public static fields, so a value written by one screen can
 * be read by any other until the process ends or some code overwrites it. It also offers small
 * helpers for checking the network and reading display metrics. Lists are created once when the
 * class loads; bitmaps and paths start as null, and counters and sizes start at zero. Nothing here
 * synchronizes access, so every read and write depends on how callers handle threading.
 */
package com.weltaza.video.images.tovideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaza.video.images.editpack.EditState;
import com.weltaza.video.images.tovideo.data.ItemGroup;
import com.weltaza.video.images.tovideo.dropbox.DropboxItem;
import com.weltaza.video.images.tovideo.dropbox.FileEntry;
import com.weltaza.video.images.tovideo.instagram.InstaPhotoItem;
import com.weltaza.video.images.tovideo.item.Album;
import com.weltaza.video.images.tovideo.item.VideoClip;

import java.util.ArrayList;

public class AppUtils {
    public static long startTime;
    public static String rangeType;
    public static long duration;
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.weltaza.video";
    public static ArrayList<Integer> selectedIndexes = new ArrayList<>();
    public static ArrayList<ItemGroup> imageList = new ArrayList<>();
    public static ArrayList<DropboxItem> dropboxItems = new ArrayList<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    public static ArrayList<FileEntry> dropboxFiles = new ArrayList<>();
    public static ArrayList<EditState> editPackItems = new ArrayList<>();
    public static Bitmap backgroundBitmap = null;
    /**
     * Starts at -1, a value no list index can take, while the other int positions start at 0.
     */
    public static int selectedPosition = -1;
    public static Bitmap overlayBitmap = null;
    public static ArrayList<VideoClip> imageItems = new ArrayList<>();
    public static float ratio = 0.0f;
    public static int currentPosition = 0;
    public static int frameWidth = 0;
    public static int frameHeight = 0;
    public static int frameCount = 0;
    public static ArrayList<InstaPhotoItem> instagramItems = new ArrayList<>();
    public static boolean isEnabled = true;
    public static int currentIndex = 0;
    public static String audioPath = null;
    public static String audioName = null;
    public static int frameIndex = 0;
    public static Bitmap previewBitmap = null;
    public static ArrayList<Album> albums = new ArrayList<>();
    public static Bitmap frameBitmap = null;
    public static String videoPath = null;
    public static String themeImagePath = null;
    public static String videoTitle = null;
    public static String musicName = null;
    public static int progress = 0;
    public static long endTime;
    public static String notificationMessage;

    /**
     * Returns true only if the mobile or wifi network is connected or connecting. Any exception
     * is logged and reported as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            // A null context throws here, and the catch turns that into false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Queries only the mobile and wifi types through the legacy type constants, so
                // other transports such as ethernet report no network.
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static int dpToPx(int dp) {
        // Uses the system resources, so no Context is needed. The cast truncates: 10 dp at density
        // 2.625 gives 26.25 and returns 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // Width in pixels from the system display metrics, read without a Context; the height
        // getter below works the same way.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

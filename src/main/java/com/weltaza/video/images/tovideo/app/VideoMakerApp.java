/*
 * Application subclass that holds process-wide state for the video maker: static screen size,
 * storage folder and path lists, plus instance fields for pending images, theme and output Uri.
 * When the platform creates it, onCreate stores it as the singleton returned by getInstance,
 * records the screen size and asks FFmpeg to load its binary. The current theme name is kept in
 * the private SharedPreferences file "theme" under the key "current_theme", so it survives
 * restarts. Everything else here lives only in memory.
 */
package com.weltaza.video.images.tovideo.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.weltaza.video.images.tovideo.theme.ThemeType;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

import java.util.ArrayList;

public class VideoMakerApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before that.
     */
    private static VideoMakerApp instance;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * Evaluated once when the class loads: the external storage root followed by /VideoMaker.
     */
    public static String storageDir = Environment.getExternalStorageDirectory()
            .getPath()
            + "/VideoMaker";

    public static boolean initialized = false;

    public boolean loaded;

    public boolean ready;

    public ArrayList<String> pendingImages;

    public int maxCount;

    /**
     * Static lists shared by every caller. The getters return these same objects, so changes made
     * through them are seen app-wide.
     */
    public static ArrayList<String> imagePaths = new ArrayList<>();

    public static ArrayList<String> cropPaths = new ArrayList<>();

    public ThemeType themeType;

    private Uri outputUri;

    private ScaleListener listener;

    private float scale;

    private String themeName;

    public VideoMakerApp() {
        loaded = false;
        ready = false;
        maxCount = Integer.MAX_VALUE;
        scale = 2;
        pendingImages = new ArrayList<>();
        themeType = ThemeType.RANDOM_THEME;
        themeName = "";
    }

    public static VideoMakerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Log.e("abc", "*********" + measureScreen(this));
        initFfmpeg();
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    private static String measureScreen(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = (displayMetrics.heightPixels);
        // Only half the display height is stored. For example, a 1080x1920 display gives
        // screenWidth 1080 and screenHeight 960.
        screenHeight /= 2;
        return "{" + screenHeight + "," + screenHeight
                + "}";
    }

    private void initFfmpeg() {
        try {
            loadFfmpegLibrary();
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the list instead of clearing it, so any caller still holding the old list keeps its
     * contents.
     */
    public void clearPendingImages() {
        pendingImages = new ArrayList<>();
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public ArrayList<String> getCropPaths() {
        return cropPaths;
    }

    private void loadFfmpegLibrary() throws com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException {

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    public void setCurrentTheme(String theme) {
        SharedPreferences sh = getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("current_theme", theme);
        // commit writes synchronously, so the new theme is on disk when this returns.
        editor.commit();
    }

    public String getCurrentTheme() {
        SharedPreferences sh = getSharedPreferences("theme", MODE_PRIVATE);
        // With no stored value, this falls back to the string form of the in-memory themeType,
        // which is RANDOM_THEME's unless themeType was reassigned.
        return sh.getString("current_theme", themeType.toString());
    }

    public ScaleListener getListener() {
        return listener;
    }
}

/*
 * Acts as the application class. On startup it initializes the ads SDK, runs the parent's setup,
 * registers crash reporting and opens a private preferences file, keeping the file and one editor
 * in static fields. The static accessors then read and write named keys from anywhere. Each setter
 * writes through the shared editor and commits at once, blocking the calling thread on disk. Every
 * accessor needs onCreate to have run first: both fields are null until then, so an earlier call
 * throws a NullPointerException.
 */
package com.weltaza.video.images.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.multidex.MultiDex;

import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class PreferenceManager extends VideoMakerApp {
    /**
     * One editor shared by all setters; each commit writes whatever has been put into it so far.
     */
    static SharedPreferences.Editor editor;
    static SharedPreferences preferences;

    @Override
    public void onCreate() {
        // Runs before super.onCreate, ahead of the parent's own startup.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Runs last, so the preference accessors work only after this line.
        initPreferences();
    }

    @Override
    public void onTerminate() {
        // Only delegates; the platform does not call this on real devices, so cleanup placed here
        // would not run.
        super.onTerminate();
    }

    private void initPreferences() {
        PreferenceManager.preferences = getSharedPreferences("lovevideomaker", MODE_PRIVATE);
        PreferenceManager.editor = PreferenceManager.preferences.edit();
        PreferenceManager.editor.commit();
    }

    public static void setBackgroundColor(int color) {
        PreferenceManager.editor.putInt("backgrondcolor", color);
        PreferenceManager.editor.commit();
    }

    public static int getBackgroundColor() {
        // Returns black when no colour has been stored.
        return PreferenceManager.preferences.getInt("backgrondcolor", Color.BLACK);
    }

    public static void setMusicEnabled(Boolean enabled) {
        PreferenceManager.editor.putBoolean("ismusic", enabled);
        PreferenceManager.editor.commit();
    }

    public static Boolean isMusicEnabled() {
        // Defaults to false, so music is off until it is set.
        return PreferenceManager.preferences.getBoolean("ismusic", false);
    }

    public static void setCounter(int counter) {
        PreferenceManager.editor.putInt("counter", counter);
        PreferenceManager.editor.commit();
    }

    public static int getCounter() {
        return PreferenceManager.preferences.getInt("counter", 0);
    }

    public static void setCropIndex(int index) {
        PreferenceManager.editor.putInt("cropindex", index);
        PreferenceManager.editor.commit();
    }

    public static void setIndexId(int indexId) {
        PreferenceManager.editor.putInt("indexid", indexId);
        PreferenceManager.editor.commit();
    }

    public static String getImageMode() {
        // Returns "square" when no mode is stored.
        return PreferenceManager.preferences.getString("imgmode", "square");
    }

    public static int getIndexId() {
        return PreferenceManager.preferences.getInt("indexid", 0);
    }

    public static String getAuthToken() {
        // Returns an empty string, not null, when no token is stored; the username getters below
        // do the same.
        return PreferenceManager.preferences.getString("authtoken", "");
    }

    public static void setAuthToken(String token) {
        PreferenceManager.editor.putString("authtoken", token);
        PreferenceManager.editor.commit();
    }

    public static void setUseOauth(Boolean useOauth) {
        PreferenceManager.editor.putBoolean("useoath", useOauth);
        PreferenceManager.editor.commit();
    }

    public static Boolean getUseOauth() {
        return PreferenceManager.preferences.getBoolean("useoath", false);
    }

    public static void setDropboxUsername(String username) {
        PreferenceManager.editor.putString("dropboxusername", username);
        PreferenceManager.editor.commit();
    }

    public static String getDropboxUsername() {
        return PreferenceManager.preferences.getString("dropboxusername", "");
    }

    public static void setInstaUsername(String username) {
        PreferenceManager.editor.putString("instausername", username);
        PreferenceManager.editor.commit();
    }

    public static String getInstaUsername() {
        return PreferenceManager.preferences.getString("instausername", "");
    }

    public static void setShowcase(int showcase) {
        PreferenceManager.editor.putInt("showcase", showcase);
        PreferenceManager.editor.commit();
    }

    public static int getShowcase() {
        return PreferenceManager.preferences.getInt("showcase", 0);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed right after the base context is attached and before onCreate, so secondary dex
        // classes can load before any startup code uses them.
        MultiDex.install(this);
    }

    public static int getSquareWidth() {
        // Returns 0 until a width has been stored.
        return PreferenceManager.preferences.getInt("squarewidth", 0);
    }

    public static void setSquareWidth(int width) {
        PreferenceManager.editor.putInt("squarewidth", width);
        PreferenceManager.editor.commit();
    }
}

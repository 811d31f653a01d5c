package com.weltaza.video.images.tovideo.utils;

public class SquareWidthSetter {
    // Stores the screen width as the square width, capped at 1080 pixels.
    public static void applySquareWidth(int original) {
        int screen = AppUtils.getScreenWidth();
        if (screen >= 1080) {
            PreferenceManager.setSquareWidth(1080);
        } else {
            PreferenceManager.setSquareWidth(screen);
        }
    }
}

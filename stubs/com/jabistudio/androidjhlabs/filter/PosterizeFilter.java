// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// reduces each channel to a number of levels.
package com.jabistudio.androidjhlabs.filter;

public class PosterizeFilter extends PointFilter {
    private int numLevels = 6;
    private int[] levels;

    public void setNumLevels(int numLevels) {
        this.numLevels = numLevels;
        levels = null;
    }

    public int filterRGB(int x, int y, int rgb) {
        if (levels == null) {
            levels = new int[256];
            for (int i = 0; i < 256; i++) {
                levels[i] = 255 * (numLevels * i / 256) / (numLevels - 1);
            }
        }
        int a = rgb & 0xff000000;
        int r = levels[(rgb >> 16) & 0xff];
        int g = levels[(rgb >> 8) & 0xff];
        int b = levels[rgb & 0xff];
        return a | (r << 16) | (g << 8) | b;
    }
}

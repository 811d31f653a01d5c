// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// the base of the filters that change each pixel on its own.
package com.jabistudio.androidjhlabs.filter;

public abstract class PointFilter {
    public int[] filter(int[] src, int w, int h) {
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = filterRGB(x, y, src[y * w + x]);
            }
        }
        return dst;
    }

    public abstract int filterRGB(int x, int y, int rgb);
}

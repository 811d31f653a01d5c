// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// grey by luminance.
package com.jabistudio.androidjhlabs.filter;

public class GrayscaleFilter extends PointFilter {
    public int filterRGB(int x, int y, int rgb) {
        int a = rgb & 0xff000000;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        int v = (r * 77 + g * 151 + b * 28) >> 8;
        return a | (v << 16) | (v << 8) | v;
    }
}

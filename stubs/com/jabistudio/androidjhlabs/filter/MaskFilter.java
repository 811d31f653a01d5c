// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// ANDs each pixel with a mask (by default one that drops the red channel).
package com.jabistudio.androidjhlabs.filter;

public class MaskFilter extends PointFilter {
    private int mask;

    public MaskFilter() {
        this(0xff00ffff);
    }

    public MaskFilter(int mask) {
        this.mask = mask;
    }

    public int filterRGB(int x, int y, int rgb) {
        return rgb & mask;
    }
}

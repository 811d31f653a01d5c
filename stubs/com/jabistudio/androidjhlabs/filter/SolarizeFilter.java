// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// solarize: bright tones are kept, dark tones are inverted.
package com.jabistudio.androidjhlabs.filter;

public class SolarizeFilter extends TransferFilter {
    protected float transferFunction(float v) {
        return v > 0.5f ? 2 * (v - 0.5f) : 2 * (0.5f - v);
    }
}

// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// multiplies each channel by a scale.
package com.jabistudio.androidjhlabs.filter;

public class RescaleFilter extends TransferFilter {
    private float scale = 1.0f;

    public void setScale(float scale) {
        this.scale = scale;
        initialized = false;
    }

    protected float transferFunction(float v) {
        return v * scale;
    }
}

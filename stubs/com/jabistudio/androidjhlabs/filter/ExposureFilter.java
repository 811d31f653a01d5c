// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// photographic exposure.
package com.jabistudio.androidjhlabs.filter;

public class ExposureFilter extends TransferFilter {
    private float exposure = 1.0f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
        initialized = false;
    }

    protected float transferFunction(float v) {
        return 1 - (float) Math.exp(-v * exposure);
    }
}

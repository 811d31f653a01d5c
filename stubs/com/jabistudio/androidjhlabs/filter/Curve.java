// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// a tone curve through the points (x[i], y[i]) in 0..1, turned into a 256-entry table.
package com.jabistudio.androidjhlabs.filter;

public class Curve {
    public float[] x;
    public float[] y;

    public Curve() {
        x = new float[]{0, 1};
        y = new float[]{0, 1};
    }

    /** Straight lines between the points, flat before the first and after the last. */
    public int[] makeTable() {
        // JH Labs fits a spline through the points instead.
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float v = i / 255f;
            float out;
            if (v <= x[0]) {
                out = y[0];
            } else if (v >= x[x.length - 1]) {
                out = y[y.length - 1];
            } else {
                int k = 1;
                while (x[k] < v) {
                    k++;
                }
                float t = (v - x[k - 1]) / (x[k] - x[k - 1]);
                out = y[k - 1] + t * (y[k] - y[k - 1]);
            }
            table[i] = TransferFilter.clamp(Math.round(out * 255));
        }
        return table;
    }
}

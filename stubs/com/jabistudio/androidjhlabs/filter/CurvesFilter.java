// Stand-in for AndroidJhlabs (the JH Labs image filters on int[] ARGB pixels; not served here):
// one tone curve for all channels, or one each for red, green and blue.
package com.jabistudio.androidjhlabs.filter;

public class CurvesFilter extends TransferFilter {
    private Curve[] curves = {new Curve()};

    public void setCurves(Curve[] curves) {
        this.curves = curves;
        initialized = false;
    }

    protected void initialize() {
        initialized = true;
        if (curves.length == 1) {
            rTable = gTable = bTable = curves[0].makeTable();
        } else {
            rTable = curves[0].makeTable();
            gTable = curves[1].makeTable();
            bTable = curves[2].makeTable();
        }
    }
}

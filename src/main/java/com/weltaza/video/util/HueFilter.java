/*
 * Builds a color filter that rotates image hue by an angle in degrees, clamped to plus or minus
 * 180.
 */
package com.weltaza.video.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class HueFilter {

    public static ColorFilter createHueFilter(float hue) {

        ColorMatrix hueMatrix = new ColorMatrix();
        applyHueRotation(hueMatrix, hue);
        return new ColorMatrixColorFilter(hueMatrix);
    }
        public static void applyHueRotation(ColorMatrix matrix, float hue) {

            // Converts degrees to radians after clamping: 90 gives about 1.571, while 270 clamps
            // to 180 and gives about pi.
            hue = clamp(hue, 180f) / 180f * 3.141593f;

            // A zero angle leaves the matrix unchanged, so createHueFilter(0) yields an identity
            // filter.
            if (hue != 0f) {

                float cosVal = (float) Math.cos(hue);
                float sinVal = (float) Math.sin(hue);
                // Luminance weights for red, green and blue; at angle 0 the 3x3 color block
                // reduces to the identity.
                float lumR = 0.213f;
                float lumG = 0.715f;
                float lumB = 0.072f;

                float[] mat = new float[]
                        {
                                lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                                lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                                lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                                0f, 0f, 0f, 1f, 0f,
                                0f, 0f, 0f, 0f, 1f,
                        };


                // postConcat applies the rotation after whatever the matrix already holds, so
                // callers can chain it onto other adjustments.
                matrix.postConcat(new ColorMatrix(mat));

            }
        }
        protected static float clamp(float value, float bound) {
            return (Math.min(bound, Math.max((-bound), value)));
        }
}

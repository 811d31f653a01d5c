/*
 * Tests whether a point lies inside a triangle using the signs of 2D cross products.
 */
package com.weltaza.video.util;

import android.graphics.PointF;

public class GeometryUtils {

    public static boolean isPointInTriangle(PointF p, PointF p1, PointF p2, PointF p3) {
        final boolean isWithinTriangle;

        boolean checkSide1 = orientation(p, p1, p2) < 0;
        boolean checkSide2 = orientation(p, p2, p3) < 0;
        boolean checkSide3 = orientation(p, p3, p1) < 0;

        // Inside means all three edge tests agree, so both clockwise and counter-clockwise vertex
        // orders work.
        isWithinTriangle = checkSide1 == checkSide2 && checkSide2 == checkSide3;

        return isWithinTriangle;
    }

    private static float orientation(PointF p1, PointF p2, PointF p3) {
        return crossProduct(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
    }

    /**
     * Twice the signed area of triangle a, b, c.
     */
    private static float crossProduct(float aX, float aY, float bX, float bY, float cX, float cY) {
        return (aX - cX) * (bY - cY) - (bX - cX) * (aY - cY);
    }

}

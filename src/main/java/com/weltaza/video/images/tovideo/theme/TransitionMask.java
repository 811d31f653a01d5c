/*
 * getMask builds a new Path for a mask type, a frame size and a progress value.
 * ImageCreatorService clips to that path to paint the next image over the earlier one. Each shape
 * is sized from the frame's centre, corners or diagonal so that it reaches every corner by p = 1.
 * Where a shape alone cannot do that, the whole frame is added or the fill rule is changed.
 */
package com.weltaza.video.images.tovideo.theme;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The shapes that a theme's transitions between two images can take.
 */
public class TransitionMask {

    /**
     * There are 17 types, and each one has a case in getMask.
     */
    public enum MaskType {
        CIRCLE_OUT, HORIZONTAL_RECT, CIRCLE_LEFT_BOTTOM, VERTICAL_RECT, DIAMOND_IN, CIRCLE_RIGHT_BOTTOM,
        ECLIPSE_IN, HORIZONTAL_COLUMN_DOWNMASK, SQUARE_IN, WIND_MILL, SQUARE_OUT, FOUR_TRIANGLE, OPEN_DOOR,
        LEAF, SKEW_LEFT_SPLIT, SKEW_RIGHT_SPLIT, PIN_WHEEL
    }

    /**
     * The area of a w x h frame through which the next image shows at progress p (0 to 1): empty
     * at 0, growing with p, and covering the whole frame at 1.
     */
    public static Path getMask(MaskType type, int w, int h, float p) {
        Path path = new Path();
        float cx = w / 2f, cy = h / 2f;
        // The diagonal is the reach needed to cover the frame: half of it from the centre, all of
        // it from a corner.
        float diagonal = (float) Math.hypot(w, h);
        switch (type) {
            case CIRCLE_OUT:
                // At p = 1 the radius equals the distance from the centre to a corner; for
                // example, a 300 x 400 frame has a diagonal of 500, so the radius is 250.
                path.addCircle(cx, cy, p * diagonal / 2f, Path.Direction.CW);
                break;
            case CIRCLE_LEFT_BOTTOM:
                // A circle centred on a corner needs the full diagonal to reach the opposite
                // corner.
                path.addCircle(0, h, p * diagonal, Path.Direction.CW);
                break;
            case CIRCLE_RIGHT_BOTTOM:
                path.addCircle(w, h, p * diagonal, Path.Direction.CW);
                break;
            case ECLIPSE_IN:
                // At p = 1 the half-axes are 0.75 w and 0.75 h. A corner then gives (0.5 / 0.75)²
                // × 2 ≈ 0.89, which is less than 1, so the ellipse contains the corners.
                path.addOval(new RectF(cx - p * w * 0.75f, cy - p * h * 0.75f, cx + p * w * 0.75f, cy + p * h * 0.75f), Path.Direction.CW);
                break;
            case HORIZONTAL_RECT:
                path.addRect(0, cy - p * cy, w, cy + p * cy, Path.Direction.CW);
                break;
            case VERTICAL_RECT:
                path.addRect(cx - p * cx, 0, cx + p * cx, h, Path.Direction.CW);
                break;
            case HORIZONTAL_COLUMN_DOWNMASK:
                // Eight columns, each dropping a little after the one on its left.
                for (int i = 0; i < 8; i++) {
                    // Column i starts once p passes i / 24, and it is full when p × 1.5 − i / 16
                    // reaches 1. Column 0 is full at p ≈ 0.67 and column 7 at p ≈ 0.96.
                    float drop = Math.max(0f, Math.min(1f, p * 1.5f - i / 16f));
                    path.addRect(i * w / 8f, 0, (i + 1) * w / 8f, drop * h, Path.Direction.CW);
                }
                break;
            case DIAMOND_IN:
                // The half-diagonals are p × h and p × w. At p = 1 each edge passes exactly
                // through a frame corner; for example, the midpoint of the top-right edge is (w,
                // 0).
                path.moveTo(cx, cy - p * h);
                path.lineTo(cx + p * w, cy);
                path.lineTo(cx, cy + p * h);
                path.lineTo(cx - p * w, cy);
                path.close();
                break;
            case SQUARE_IN:
                path.addRect(cx - p * cx, cy - p * cy, cx + p * cx, cy + p * cy, Path.Direction.CW);
                break;
            case SQUARE_OUT:
                // A frame closing in from the edges around a shrinking hole.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, w, h, Path.Direction.CW);
                if (p < 1f) {
                    path.addRect(cx - (1 - p) * cx, cy - (1 - p) * cy, cx + (1 - p) * cx, cy + (1 - p) * cy, Path.Direction.CW);
                }
                break;
            case FOUR_TRIANGLE:
                // Each triangle stands on one frame edge with its apex moving toward the centre.
                // At p = 1 all four apexes meet there and the triangles tile the frame.
                path.moveTo(0, 0); path.lineTo(w, 0); path.lineTo(cx, p * cy); path.close();
                path.moveTo(w, 0); path.lineTo(w, h); path.lineTo(w - p * cx, cy); path.close();
                path.moveTo(w, h); path.lineTo(0, h); path.lineTo(cx, h - p * cy); path.close();
                path.moveTo(0, h); path.lineTo(0, 0); path.lineTo(p * cx, cy); path.close();
                break;
            case OPEN_DOOR:
                // Two panels grow in from the left and right edges and meet at the centre at p =
                // 1.
                path.addRect(0, 0, p * cx, h, Path.Direction.CW);
                path.addRect(w - p * cx, 0, w, h, Path.Direction.CW);
                break;
            case LEAF:
                // Two arcs meeting at opposite corners, swelling until they pass the other two.
                path.moveTo(0, h);
                // A quadratic curve only moves toward its control point and never reaches it, so
                // the rectangle added at p = 1 makes the last frame full.
                path.quadTo(cx - p * 1.5f * w, cy - p * 1.5f * h, w, 0);
                path.quadTo(cx + p * 1.5f * w, cy + p * 1.5f * h, 0, h);
                path.close();
                if (p >= 1f) {
                    path.addRect(0, 0, w, h, Path.Direction.CW);
                }
                break;
            case SKEW_LEFT_SPLIT:
                path.moveTo(0, 0);
                // The bottom edge trails the top edge by w / 2. At p = 1 the bottom point reaches
                // x = w, so the slanted edge clears the frame.
                path.lineTo(p * 1.5f * w, 0);
                path.lineTo(p * 1.5f * w - w / 2f, h);
                path.lineTo(0, h);
                path.close();
                break;
            case SKEW_RIGHT_SPLIT:
                path.moveTo(w, 0);
                path.lineTo(w - p * 1.5f * w, 0);
                // A mirror image of SKEW_LEFT_SPLIT, growing from the right edge.
                path.lineTo(w - p * 1.5f * w + w / 2f, h);
                path.lineTo(w, h);
                path.close();
                break;
            case WIND_MILL:
                addBlades(path, 4, cx, cy, diagonal, p);
                break;
            case PIN_WHEEL:
                addBlades(path, 8, cx, cy, diagonal, p);
                break;
        }
        return path;
    }

    /** Blades around the centre, each sweeping its share of the full turn as p grows. */
    private static void addBlades(Path path, int blades, float cx, float cy, float diagonal, float p) {
        // The radius equals the diagonal, more than the centre needs to reach a corner, so full
        // wedges cover the whole frame.
        RectF oval = new RectF(cx - diagonal, cy - diagonal, cx + diagonal, cy + diagonal);
        float share = 360f / blades;
        for (int i = 0; i < blades; i++) {
            path.moveTo(cx, cy);
            // arcTo draws a line from the centre to the start of the arc, and close returns to the
            // centre, which makes a pie wedge. Example: with 4 blades at p = 0.5, each wedge is
            // 45° of its 90° share.
            path.arcTo(oval, i * share, p * share);
            path.close();
        }
    }
}

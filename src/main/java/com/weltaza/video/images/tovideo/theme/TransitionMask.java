package com.weltaza.video.images.tovideo.theme;

/**
 * The shapes that a theme's transitions between two images can take.
 */
public class TransitionMask {

    public enum MaskType {
        CIRCLE_OUT, HORIZONTAL_RECT, CIRCLE_LEFT_BOTTOM, VERTICAL_RECT, DIAMOND_IN, CIRCLE_RIGHT_BOTTOM,
        ECLIPSE_IN, HORIZONTAL_COLUMN_DOWNMASK, SQUARE_IN, WIND_MILL, SQUARE_OUT, FOUR_TRIANGLE, OPEN_DOOR,
        LEAF, SKEW_LEFT_SPLIT, SKEW_RIGHT_SPLIT, PIN_WHEEL
    }
}

/*
 * Names seven transition themes, each built as a constant with its own body. getTransitions
 * returns a new list of TransitionMask.MaskType values for that theme, and getIconResId returns
 * the theme's drawable. RANDOM_THEME mixes masks from most of the other themes, while SKEW_THEME
 * and DIFFERENT_THEME hold masks that appear nowhere else.
 */
package com.weltaza.video.images.tovideo.theme;

import com.weltaza.video.R;

import java.util.ArrayList;

public enum ThemeType {
    /**
     * Lists 14 masks taken from the circle, rectangle, diamond, square and different themes, plus
     * ECLIPSE_IN, which no other constant uses; SKEW_LEFT_SPLIT, SKEW_RIGHT_SPLIT and PIN_WHEEL
     * are left out.
     */
    RANDOM_THEME("RANDOM_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            // A new list is built on every call, so a caller can reorder or trim it without
            // affecting later calls or other themes.
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.CIRCLE_OUT);
            transitions.add(TransitionMask.MaskType.HORIZONTAL_RECT);
            transitions.add(TransitionMask.MaskType.CIRCLE_LEFT_BOTTOM);
            transitions.add(TransitionMask.MaskType.VERTICAL_RECT);
            transitions.add(TransitionMask.MaskType.DIAMOND_IN);
            transitions.add(TransitionMask.MaskType.CIRCLE_RIGHT_BOTTOM);
            transitions.add(TransitionMask.MaskType.ECLIPSE_IN);
            transitions.add(TransitionMask.MaskType.HORIZONTAL_COLUMN_DOWNMASK);
            transitions.add(TransitionMask.MaskType.SQUARE_IN);
            transitions.add(TransitionMask.MaskType.WIND_MILL);
            transitions.add(TransitionMask.MaskType.SQUARE_OUT);
            transitions.add(TransitionMask.MaskType.FOUR_TRIANGLE);
            transitions.add(TransitionMask.MaskType.OPEN_DOOR);
            transitions.add(TransitionMask.MaskType.LEAF);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.shuffle;
        }
    },
    /**
     * The three circle masks, in the same relative order as they appear in RANDOM_THEME.
     */
    CIRCLE_THEME("CIRCLE_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.CIRCLE_OUT);
            transitions.add(TransitionMask.MaskType.CIRCLE_LEFT_BOTTOM);
            transitions.add(TransitionMask.MaskType.CIRCLE_RIGHT_BOTTOM);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.circle;
        }
    },
    /**
     * The two rectangle masks plus the column mask; all three also appear in RANDOM_THEME.
     */
    RECTENGLE_THEME("RECTENGLE_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.HORIZONTAL_RECT);
            transitions.add(TransitionMask.MaskType.VERTICAL_RECT);
            transitions.add(TransitionMask.MaskType.HORIZONTAL_COLUMN_DOWNMASK);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.rectengle;
        }
    },
    DIAMOND_THEME("DIAMOND_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.DIAMOND_IN);
            transitions.add(TransitionMask.MaskType.FOUR_TRIANGLE);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.dimond;
        }
    },
    /**
     * The only theme that returns the two skew split masks.
     */
    SKEW_THEME("SKEW_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.SKEW_LEFT_SPLIT);
            transitions.add(TransitionMask.MaskType.SKEW_RIGHT_SPLIT);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.skew;
        }
    },
    /**
     * SQUARE_IN is listed before SQUARE_OUT, the same order RANDOM_THEME uses.
     */
    SQUARE_THEME("SQUARE_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.SQUARE_IN);
            transitions.add(TransitionMask.MaskType.SQUARE_OUT);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.square;
        }
    },
    /**
     * The only theme with PIN_WHEEL; the other three masks also appear in RANDOM_THEME.
     */
    DIFFERENT_THEME("DIFFERENT_THEME") {
        @Override
        public ArrayList<TransitionMask.MaskType> getTransitions() {
            ArrayList<TransitionMask.MaskType> transitions = new ArrayList<>();
            transitions.add(TransitionMask.MaskType.LEAF);
            transitions.add(TransitionMask.MaskType.OPEN_DOOR);
            transitions.add(TransitionMask.MaskType.PIN_WHEEL);
            transitions.add(TransitionMask.MaskType.WIND_MILL);

            return transitions;
        }

        @Override
        public int getIconResId() {
            return R.drawable.different;
        }
    };

    /**
     * The string argument is discarded. In every constant it matches the constant's own name, so
     * name() gives the same text.
     */
    ThemeType(String name) {
    }

    /**
     * Each constant must supply its own list; the enum has no shared default.
     */
    public abstract ArrayList<TransitionMask.MaskType> getTransitions();

    /**
     * Drawable resource id of the icon for this theme.
     */
    public abstract int getIconResId();
}

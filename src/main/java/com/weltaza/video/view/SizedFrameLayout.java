package com.weltaza.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The photo editor's canvas: a FrameLayout that takes the frame size set in its layout params, so
 * that drawing it into a bitmap of that size gives the whole frame.
 */
public class SizedFrameLayout extends FrameLayout {

    /**
     * Inflated from XML only; its size comes from the layout params, not from this class.
     */
    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

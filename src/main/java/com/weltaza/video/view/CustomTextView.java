package com.weltaza.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used by layouts and code alike.
 */
public class CustomTextView extends TextView {

    /**
     * The two-argument constructor lets layouts inflate this view.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

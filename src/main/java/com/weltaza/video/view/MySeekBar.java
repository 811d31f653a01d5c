package com.weltaza.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of the music panel, placed from XML.
 */
public class MySeekBar extends SeekBar {

    /**
     * Only the XML constructor exists, so it can be inflated but not created in code.
     */
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

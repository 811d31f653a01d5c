package com.weltaza.video.images.editpack;

import android.widget.FrameLayout;

//Class for holding the details of text item
public class TextItem {
    public String text;
    public int layer;
    public String fontPath;
    public float rotation = 0;
    public int color;
    /**
     * Holds the layout params that position the text view.
     */
    public FrameLayout.LayoutParams layoutParams;
}

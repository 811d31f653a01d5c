/*
 * A ViewPager that only passes the constructor's context and attributes to the superclass.
 */
package com.weltaza.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The slide show's pager (ac_image_pager).
 */
public class CustomPager extends ViewPager {

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.c.a.b.d_2;

/**
 * Every page is a new ThemeListFragment2 sharing the same context and callbacks.
 */
public class ThemePagerAdapter extends s {

    Context context;
    n fragmentManager;
    int pageCount;
    d_2 callbacks;

    public ThemePagerAdapter(n fm, int pageCount, Context context, d_2 callbacks) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
    }

    @Override
    public i a(int pos) {
        return new ThemeListFragment2(context, callbacks);
    }

    @Override
    public int a(Object object) {

        // -2 is PagerAdapter.POSITION_NONE, so each data-set change recreates all pages.
        return -2;
    }

    @Override
    public int b() {
        return pageCount;
    }

}

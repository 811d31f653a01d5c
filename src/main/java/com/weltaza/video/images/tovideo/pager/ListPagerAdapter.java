package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.c.a.b.d_2;

/**
 * Every page is a new ThemeListFragment with the same context and callbacks, regardless of
 * position.
 */
public class ListPagerAdapter extends s {

    Context context;
    int pageCount;
    d_2 callbacks;

    public ListPagerAdapter(n fm, int pageCount, Context context, d_2 callbacks) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
    }

    @Override
    public i a(int pos) {
        return new ThemeListFragment(context, callbacks);
    }

    @Override
    public int a(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so pages are rebuilt whenever the data set changes.
        return -2;
    }

    @Override
    public int b() {
        return pageCount;
    }

}

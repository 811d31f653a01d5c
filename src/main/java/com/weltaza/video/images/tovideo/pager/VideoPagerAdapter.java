package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;
import android.view.View;

import com.c.a.b.d_2;

/**
 * Every page is a new VideoListFragment that queries the media store again on creation.
 */
public class VideoPagerAdapter extends s {

    Context context;
    int pageCount;
    d_2 callbacks;

    public VideoPagerAdapter(n fm, int pageCount, Context context, d_2 callbacks) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
    }

    @Override
    public void a(View container, int position, Object object) {
        super.a(container, position, object);
    }

    @Override
    public i a(int pos) {
        return new VideoListFragment(context, callbacks);
    }

    @Override
    public int a(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged rebuilds each page and reloads
        // its videos.
        return -2;
    }

    @Override
    public int b() {
        return pageCount;
    }

}

package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;
import android.view.View;

import com.c.a.b.d_2;

/**
 * Every page is an AlbumPhotosFragment built with the same pageType, so the position argument does
 * not affect the page content.
 */
public class ItemPagerAdapter extends s {

    Context context;
    n fragmentManager;
    int pageCount;
    int pageType;
    d_2 callbacks;

    public ItemPagerAdapter(n fm, int pageCount, Context context, d_2 callbacks, int pageType) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
        this.pageType = pageType;
    }

    @Override
    public i a(int pos) {
        return new AlbumPhotosFragment(context, callbacks, pageType);

    }

    @Override
    public void a(View container, int position, Object object) {

        super.a(container, position, object);
    }

    @Override
    public int a(Object object) {

        // -2 is PagerAdapter.POSITION_NONE, so existing pages are dropped and recreated after
        // notifyDataSetChanged.
        return -2;
    }

    @Override
    public int b() {
        return pageCount;
    }

}

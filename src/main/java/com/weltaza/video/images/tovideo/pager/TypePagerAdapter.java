package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

public class TypePagerAdapter extends s {

    Context context;
    int pageCount;
    int pageType = 0;

    public TypePagerAdapter(n fm, int pageCount, Context context, int pageType) {
        super(fm);
        this.context = context;
        this.pageType = pageType;
        this.pageCount = pageCount;
    }

    @Override
    public i a(int pos) {
        // pageType 0 gives MusicListFragment; any other value gives AudioSelectFragment.
        return pageType == 0 ? new MusicListFragment(context) : (new AudioSelectFragment(context));
    }

    @Override
    public int a(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, forcing pages to be rebuilt on change.
        return -2;
    }

    @Override
    public int b() {
        return pageCount;
    }

}

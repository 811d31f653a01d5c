package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is a new ThemeListFragment with the same context and callbacks, regardless of
 * position.
 */
public class ListPagerAdapter extends FragmentPagerAdapter {

    Context context;
    int pageCount;
    ImageLoader callbacks;

    public ListPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader callbacks) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
    }

    @Override
    public Fragment getItem(int pos) {
        return new ThemeListFragment(context, callbacks);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so pages are rebuilt whenever the data set changes.
        return -2;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

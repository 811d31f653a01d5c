package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is a new ThemeListFragment2 sharing the same context and callbacks.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int pageCount;
    ImageLoader callbacks;

    public ThemePagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader callbacks) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
    }

    @Override
    public Fragment getItem(int pos) {
        return new ThemeListFragment2(context, callbacks);
    }

    @Override
    public int getItemPosition(Object object) {

        // -2 is PagerAdapter.POSITION_NONE, so each data-set change recreates all pages.
        return -2;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

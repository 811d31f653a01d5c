package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is a new ThemeListFragment with the same context and image loader, regardless of
 * position.
 */
public class ListPagerAdapter extends FragmentPagerAdapter {

    Context context;
    int pageCount;
    ImageLoader imageLoader;

    public ListPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int pos) {
        return new ThemeListFragment(context, imageLoader);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

/*
 * Pages a fixed number of GiftThemeListFragment instances that all get the same context and image
 * loader, so every page shows the same theme list. As a state adapter it may drop the fragments of
 * pages out of view. Returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
 */
package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is a new GiftThemeListFragment sharing the same context and image loader.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int pageCount;
    ImageLoader imageLoader;

    public ThemePagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int pos) {
        // The position is ignored and each call makes a fresh fragment.
        return new GiftThemeListFragment(context, imageLoader);
    }

    @Override
    public int getItemPosition(Object object) {

        // Each data-set change recreates all pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Set once in the constructor and never changed here.
        return pageCount;
    }

}

/*
 * Pages a fixed count of fragments whose kind pageType picks once: 0 gives a MusicListFragment on
 * every page, and any other value gives an AudioSelectFragment. Returning POSITION_NONE makes
 * notifyDataSetChanged recreate all pages.
 */
package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class TypePagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int pageCount;
    /**
     * The constructor always replaces this default of 0 with its argument.
     */
    int pageType = 0;

    public TypePagerAdapter(FragmentManager fm, int pageCount, Context context, int pageType) {
        super(fm);
        this.context = context;
        this.pageType = pageType;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int pos) {
        return pageType == 0 ? new MusicListFragment(context) : (new AudioSelectFragment(context));
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

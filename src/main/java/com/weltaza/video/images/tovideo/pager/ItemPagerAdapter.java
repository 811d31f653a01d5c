package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is an AlbumPhotosFragment built with the same pageType, so the position argument does
 * not affect the page content.
 */
public class ItemPagerAdapter extends FragmentPagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int pageCount;
    int pageType;
    ImageLoader callbacks;

    public ItemPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader callbacks, int pageType) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.callbacks = callbacks;
        this.pageType = pageType;
    }

    @Override
    public Fragment getItem(int pos) {
        return new AlbumPhotosFragment(context, callbacks, pageType);

    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {

        // -2 is PagerAdapter.POSITION_NONE, so existing pages are dropped and recreated after
        // notifyDataSetChanged.
        return -2;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

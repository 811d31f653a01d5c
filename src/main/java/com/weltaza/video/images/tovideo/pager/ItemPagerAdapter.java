package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every page is an AlbumPhotosFragment built with the same album index, so the position argument does
 * not affect the page content.
 */
public class ItemPagerAdapter extends FragmentPagerAdapter {

    Context context;
    FragmentManager fragmentManager;
    int pageCount;
    int albumIndex;
    ImageLoader imageLoader;

    public ItemPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader, int albumIndex) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.pageCount = pageCount;
        this.imageLoader = imageLoader;
        this.albumIndex = albumIndex;
    }

    @Override
    public Fragment getItem(int pos) {
        return new AlbumPhotosFragment(context, imageLoader, albumIndex);

    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {

        // Existing pages are dropped and recreated after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

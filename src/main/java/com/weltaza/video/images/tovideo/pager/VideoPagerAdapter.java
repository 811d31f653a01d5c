/*
 * Pages a fixed number of VideoListFragment instances that share one context and image loader, so
 * every page shows the same saved-video list whatever its position. As a state adapter it can
 * discard the fragments of off-screen pages, keeping only their saved state.
 */
package com.weltaza.video.images.tovideo.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int pageCount;
    ImageLoader imageLoader;

    public VideoPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.imageLoader = imageLoader;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int pos) {
        return new VideoListFragment(context, imageLoader);
    }

    @Override
    public int getItemPosition(Object object) {
        // notifyDataSetChanged rebuilds each page and reloads its videos.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Set once in the constructor; nothing here changes it.
        return pageCount;
    }

}

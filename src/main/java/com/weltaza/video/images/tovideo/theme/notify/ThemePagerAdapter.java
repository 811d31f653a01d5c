/*
 * Supplies the theme pages for a ViewPager. Position 0 is the square list, 1 the portrait list,
 * and every other position a LandscapeThemeFragment, all built with the same context and image
 * loader.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Three pages: square, portrait, then LandscapeThemeFragment for any further position.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {

	int pageCount;
	FragmentManager fragmentManager;
	Context context;
	ImageLoader imageLoader;

	public ThemePagerAdapter(FragmentManager fm,
			int count, Context context, ImageLoader imageLoader) {
		super(fm);

		fragmentManager = fm;
		this.context = context;
		pageCount = count;
		this.imageLoader = imageLoader;

	}

	@Override
	public Fragment getItem(int position) {

		if (position == 0) {

			return new SquareThemeFragment(context, imageLoader);
		}

		if (position == 1) {

			return new PortraitThemeFragment(context, imageLoader);
		}

		// Every position from 2 up gets a LandscapeThemeFragment.
		return new LandscapeThemeFragment(context, imageLoader);

	}

	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
		// recreates the fragments instead of reusing them.
		return POSITION_NONE;

	}

	// Returns the number of pages
	@Override
	public int getCount() {
		// Fixed by the constructor's count; with 3, positions 0 to 2 map to square, portrait and
		// landscape.
		return pageCount;
	}

}

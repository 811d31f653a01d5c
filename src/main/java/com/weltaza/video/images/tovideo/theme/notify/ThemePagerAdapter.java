package com.weltaza.video.images.tovideo.theme.notify;

import android.content.Context;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

import com.c.a.b.d_2;

/**
 * Three pages: square, portrait, then ThemeListFragment for any further position.
 */
public class ThemePagerAdapter extends s {

	int pageCount;
	n fragmentManager;
	Context context;
	d_2 imageLoader;

	public ThemePagerAdapter(n fm,
			int count, Context c, d_2 imgLoader) {
		super(fm);

		fragmentManager = fm;
		context = c;
		pageCount = count;
		this.imageLoader = imgLoader;

	}

	@Override
	public i a(int position) {

		if (position == 0) {

			return new SquareThemeFragment(context, imageLoader);
		}

		if (position == 1) {

			return new PortraitThemeFragment(context, imageLoader);
		}

		// Every position from 2 up gets a ThemeListFragment.
		return new ThemeListFragment(context, imageLoader);

	}

	// -2: position none, so pages are always recreated
	@Override
	public int a(Object object) {

		// Returning POSITION_NONE makes the pager rebuild pages on every data change.
		return -2;

	}

	// Returns the number of pages
	@Override
	public int b() {
		return pageCount;
	}

}

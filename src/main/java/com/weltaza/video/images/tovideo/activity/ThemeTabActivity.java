/*
 * Shows the theme overlay list in a ViewPager. The shared ImageLoader is set up first, because the
 * pager adapter receives it.
 */
package com.weltaza.video.images.tovideo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.ListPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Hosts the theme overlay list (pager.ThemeListFragment) for VideoMakerActivity's frame button
 * (request 98). The fragment sets the result and finishes this activity.
 */
public class ThemeTabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_tab);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialised only if no earlier screen has done so.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter gets the child fragment manager, this activity and the loader.
        viewPager.setAdapter(new ListPagerAdapter(getSupportFragmentManager(), 1, this, imageLoader));
    }
}

/*
 * Shows the "My Drafts" screen, hosting VideoFolderFragment in R.id.framefragment and handing it
 * the shared image loader. The loader is configured first because the fragment takes it in its
 * constructor. The toolbar title is centred, the Next button is hidden and the back button only
 * calls onBackPressed.
 */
package com.weltaza.video.images.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.VideoFolderFragment;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DraftActivity extends AppCompatActivity {

    CustomTextView titleView;
    ImageLoader imageLoader;

    ImageButton backButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        // Must run before the fragment is built, or the fragment would receive a null loader.
        initImageLoader();

        VideoFolderFragment pickerFragment = new VideoFolderFragment(this, imageLoader);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framefragment, pickerFragment);
        transaction.commit();

        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("My Drafts");
        // The cast needs the title's parent to be a Toolbar; any other parent gives a
        // ClassCastException.
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(layoutParams);

        backButton = (ImageButton)findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        nextButton = (ImageButton)findViewById(R.id.ivBtnNext);
        // GONE also frees the button's space in the toolbar, unlike INVISIBLE.
        nextButton.setVisibility(View.GONE);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void initImageLoader() {
        // Weak memory cache, disk caching, two-byte RGB_565 bitmaps and a 400 ms fade-in apply to
        // every image this loader shows by default.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build()
                ).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

}

/*
 * Shows nine fixed remote images in a full-screen pager, one image per page, loaded through the
 * Universal Image Loader singleton. onCreate lifts StrictMode thread checks and configures the
 * loader. It then builds the display options before attaching the adapter, because the adapter
 * reads imageLoader and displayOptions each time it creates a page. A page transformer cancels the
 * pager's sideways slide and moves pages vertically instead. The current page index is saved under
 * STATE_POSITION and restored on recreation, and the loader's memory and disk caches are cleared
 * when the activity is destroyed.
 */
package com.weltaza.video.images.tovideo.slider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.view.CustomPager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImagePagerActivity extends Activity {
	
	/**
	 * These defaults are replaced by the real display size in onCreate.
	 */
	int screenHeight=960;
	String defaultImage="default.jpg";
	int screenWidth=640;
	CustomPager pager;
	DisplayImageOptions displayOptions;
	ImageLoader imageLoader;
	/**
	 * Builds one page per URL. Each page's root view is both the key object returned to the pager
	 * and the child added to it, so isViewFromObject can compare the two directly.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] urls;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] urls) {
			this.urls = urls;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {

			return urls.length;

		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching (false) because the layout is added to the pager
			// explicitly once its image load has been started.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar loadingBar = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// The spinner is shown when a load starts and hidden on success or failure. On
			// failure, the reason type picks the toast text.
			imageLoader.displayImage(urls[position], imageView, displayOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loadingBar.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Download Error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					Toast.makeText(ImagePagerActivity.this, message,
							Toast.LENGTH_SHORT).show();

					loadingBar.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingBar.setVisibility(View.GONE);

				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works only because instantiateItem returns the page view itself as the key
			// object.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// Returning null means the adapter carries no state across recreation; the activity
			// saves the page index itself instead.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}
	/**
	 * permitAll removes every StrictMode thread check, such as network or disk access on the main
	 * thread, for whichever thread installs this policy.
	 */
	@SuppressLint("NewApi")
	static StrictMode.ThreadPolicy strictPolicy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_image_pager);

		// Installed on the main thread before the loader is set up and pages begin loading.
		StrictMode.setThreadPolicy(strictPolicy);

		// Must run before the adapter is attached, since instantiateItem calls displayImage on
		// imageLoader.
		initImageLoader();

		String[] urls = new String[]{
				"http://media-server.example/slides/1.jpg"
				,"http://media-server.example/slides/2.jpg"
				,"http://media-server.example/slides/3.jpg"
				,"http://media-server.example/slides/4.jpg"
				,"http://media-server.example/slides/5.jpg"
				,"http://media-server.example/slides/6.jpg"
				,"http://media-server.example/slides/7.jpg"
				,"http://media-server.example/slides/8.jpg"
				,"http://media-server.example/slides/9.jpg"};

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenHeight=metrics.heightPixels;
		screenWidth=metrics.widthPixels;



		// Zero on a fresh start; after recreation, the index stored by onSaveInstanceState.
		int pagerPosition = savedInstanceState != null ? savedInstanceState.getInt("STATE_POSITION") : 0;

		// EXACTLY scales each image to the target view size. RGB_565 uses two bytes per pixel with
		// no alpha, half the memory of ARGB_8888. Empty or failed URIs show the launcher icon, and
		// each image fades in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.ic_launcher)
		.showImageOnFail(R.mipmap.ic_launcher)
		.resetViewBeforeLoading(true).cacheInMemory(true)				
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (CustomPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(urls));
		pager.setCurrentItem(pagerPosition);

		pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

		pager.setPageTransformer(true,
				new ViewPager.PageTransformer() {

					@Override
					public void transformPage(View view, float position) {
						// Position is the page's offset from the centre: 0 is centred, -1 is one
						// full page to the left and 1 is one full page to the right.
						int pageWidth = view.getWidth();
						int pageHeight = view.getHeight();
						if (position < -1) { // [-Infinity,-1)
							// This page is way off-screen to the left.
							view.setAlpha(0);

						} else if (position <= 1) { // [-1,1]
							// Example: a page 1080 px wide at position 0.5 would sit 540 px to the
							// right, and a translation of 1080 * -0.5 = -540 holds it in place
							// horizontally.
							view.setAlpha(1);

							// Counteract the default slide transition
							view.setTranslationX(pageWidth * -position);

							// set Y position to swipe in from top
							float yPosition = position * pageHeight;
							// With a height of 1920 and position 0.5, the page sits 960 px lower,
							// so pages enter and leave along the vertical axis.
							view.setTranslationY(yPosition);

						} else { // (1,+Infinity]
							// This page is way off-screen to the right.
							view.setAlpha(0);
						}
					}

				});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Swaps the event's x and y coordinates before handing it to the default handling.
		float x = event.getX();
		float y = event.getY();

		event.setLocation(y, x);
		return super.onTouchEvent(event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate so the same page reopens after recreation.
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initImageLoader()
	{
		// Weak references let cached bitmaps be reclaimed under memory pressure. These default
		// options apply only to displayImage calls that pass no options of their own, and this
		// activity's pages pass displayOptions.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		
		.memoryCache(new WeakMemoryCache())

		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(400)).build()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the caches of the singleton loader, which every other screen using
		// ImageLoader.getInstance shares.
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();			
		}			
	}

}

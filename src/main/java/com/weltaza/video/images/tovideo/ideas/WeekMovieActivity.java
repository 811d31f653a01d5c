/*
 * Shows images added to the media store during the last seven days in a three-column grid and
 * turns the picked ones into clips for SelectImageActivity. loadWeekPhotos queries MediaStore for
 * that window, keeps rows whose file still exists, and stores them as the only album in
 * AppUtils.albums before attaching WeekPhotoGridAdapter. The next button runs openSelection, which
 * makes a VideoClip for each photo with a position of 0 or above, saves it through ImageDbHelper
 * when the helper opens (otherwise only in memory), clears the albums and opens
 * SelectImageActivity. getWeekStartMillis supplies the query's lower bound.
 */
package com.weltaza.video.images.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.WeekPhotoGridAdapter;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.item.Album;
import com.weltaza.video.images.tovideo.item.PhotoItem;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.weltaza.video.view.RevealBackgroundView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeekMovieActivity extends Activity {

	Context context;
	ImageLoader imageLoader;

	WeekPhotoGridAdapter adapter;
	RecyclerView recyclerView;

	ImageButton backButton, nextButton;
	RevealBackgroundView revealView;
	CustomTextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen; onDestroy removes
		// both flags again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);

		setContentView(R.layout.activity_album_list);

		context = this;
		setupImageLoader();

		revealView = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
		revealView.setVisibility(View.GONE);
		titleView = (CustomTextView) findViewById(R.id.toolbar_title);
		titleView.setText("Weekend Photos");
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);
		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);

		setupRecycler();

		// loadWeekPhotos sets the adapter on recyclerView, so setupRecycler has to run first.
		loadWeekPhotos();
	}

	private void setupRecycler() {
		recyclerView = (RecyclerView) findViewById(R.id.rvAlbumList);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(layoutManager);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openSelection();
		}
	};

	private void loadWeekPhotos() {
		// albums is shared through AppUtils and must hold only this week's album at index 0.
		if (AppUtils.albums.size() > 0) {
			AppUtils.albums.clear();
		}
		// DATE_ADDED is stored in seconds since the epoch, so both limits are divided down from
		// milliseconds; a value of 5,000,000 ms becomes 5,000.
		long endLimit = System.currentTimeMillis() / 1000;
		long startLimit = getWeekStartMillis() / 1000;
		final String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
		// The two limits are bound to the placeholders, and the window includes both ends.
		final String selection = MediaStore.Images.Media.DATE_ADDED + ">=?"
				+ " and " + MediaStore.Images.Media.DATE_ADDED + "<=?";
		final String[] selectionArgs = { Long.toString(startLimit),
				Long.toString(endLimit) };
		// Rows come back newest first by DATE_TAKEN, even though the filter uses DATE_ADDED.
		final Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");

		int count = cursor.getCount();
		if (count >= 0) {
			// An empty result makes moveToFirst false, so no album is added and no adapter is set;
			// openSelection then finds albums empty and shows No Images.
			if (cursor.moveToFirst()) {
				Album album = new Album();
				int mediaIdCol = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				ArrayList<PhotoItem> imgs = new ArrayList<PhotoItem>();

				do {
					int mediaId = cursor.getInt(mediaIdCol);
					// The content uri is the images collection uri with the row id appended;
					// openSelection stores its string as the clip path.
					Uri uri = Uri
							.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									Integer.toString(mediaId));
					String imgPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(imgPath);

					// Rows whose DATA path no longer points at a file are skipped.
					if (file.exists()) {
						int width;
						int height;
						// the height is only read when the width could be read
						try {
							// A row with width 1080 and no height keeps 1080 and gets height 1,
							// because parseInt throws on null; if the width fails, both fall back
							// to 0 and 1.
							width = Integer.parseInt((cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.WIDTH))));
							try {
								height = Integer.parseInt((cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.HEIGHT))));
							} catch (Exception e) {
								height = 1;
							}
						} catch (Exception e) {
							width = 0;
							height = 1;
						}
						PhotoItem item = new PhotoItem();
						item.uri = uri;
						item.mediaId = mediaId;
						// -1 marks the photo as not picked, so openSelection skips it unless its
						// position changes.
						item.position = -1;
						item.width = width;
						item.height = height;
						imgs.add(item);
					}
				} while (cursor.moveToNext());

				// The album id is 0 and count stays at its default of 0; only photos is filled, as
				// a new list copied from imgs.
				album.albumId = "0";
				album.photos = new ArrayList<PhotoItem>();
				album.photos.addAll(imgs);

				// WeekPhotoGridAdapter reads the album from albums, so it is added before the
				// adapter is made.
				AppUtils.albums.add(album);
				adapter = new WeekPhotoGridAdapter(context, imageLoader);
				recyclerView.setAdapter(adapter);
			}
		}
		// The cursor is closed whether or not any rows were found.
		cursor.close();
	}

	/**
	 * Subtracting 7 from DAY_OF_YEAR lets Calendar carry across month and year boundaries, giving
	 * the same time of day seven days back, in milliseconds.
	 */
	private long getWeekStartMillis() {
		Calendar gcalendar = GregorianCalendar.getInstance();
		gcalendar.setTime(new Date());
		gcalendar.add(Calendar.DAY_OF_YEAR, -7);
		return gcalendar.getTime().getTime();
	}

	/**
	 * Clears the image database, then makes clips from the picked photos of album 0 and inserts
	 * each one. If the helper throws IOException, the catch block builds the clips in memory only
	 * and returns after either opening SelectImageActivity or showing a toast; an empty albums
	 * list shows No Images.
	 */
	private void openSelection() {
		// cheking for the length of photos selected and prepare
		final ProgressDialog progressDialog = new ProgressDialog(context,
				R.style.AppTheme);
		progressDialog.setMessage("Preparing...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		ImageDbHelper dbHelper = null;
		try {
			dbHelper = new ImageDbHelper(getApplicationContext());
			dbHelper.clearAll();
		} catch (IOException e) {
			e.printStackTrace();
			if (AppUtils.imageItems.size() > 0) {
				AppUtils.imageItems.clear();
			}
			if (AppUtils.albums.size() > 0) {
				// Only the album at index 0 is read, matching the single album that loadWeekPhotos
				// stores.
				int len = AppUtils.albums.get(0).photos.size();

				for (int k = 0; k < len; k++) {
					int pos = AppUtils.albums.get(0).photos.get(k).position;
					// Only picked photos (position 0 or more) become clips.
					if (pos < 0) {
						continue;
					} else {
						VideoClip item = new VideoClip();
						// Each clip takes the stored index id and stores the next one: with a
						// stored id of 4 and two picked photos, the clips get 4 and 5, and 6 is
						// stored.
						item.sequence = PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(item.sequence + 1);
						// slot holds the photo's media id and selected is false, whereas the
						// Instagram screen stores -1 and true.
						item.slot = AppUtils.albums.get(0).photos.get(k).mediaId;
						item.path = AppUtils.albums.get(0).photos.get(k).uri
								.toString();
						item.group = -1;
						item.selected = false;
						item.position = pos;
						item.uploaded = false;
						// no database helper here, so the clip is only kept in memory
						AppUtils.imageItems.add(item);
					}
				}

				// if no photos selected then show error
				if (AppUtils.imageItems.size() > 0) {
					// advancing to the next activity
					if (AppUtils.albums.size() > 0) {
						// Emptying albums means a second openSelection finds no album and shows No
						// Images.
						AppUtils.albums.clear();
					}
					progressDialog.dismiss();
					Intent intent = new Intent(WeekMovieActivity.this,
							SelectImageActivity.class);
					// No instaidx extra is sent from this screen; the forward-result flag hands
					// this screen's result target to SelectImageActivity.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					return;
				} else {
					progressDialog.dismiss();
					Toast.makeText(context, "Select At Least One Image",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(context, "No Images...", Toast.LENGTH_SHORT)
						.show();
			}
		}

		try {

			if (AppUtils.imageItems.size() > 0) {
				AppUtils.imageItems.clear();
			}
			if (AppUtils.albums.size() > 0) {
				int len = AppUtils.albums.get(0).photos.size();

				for (int k = 0; k < len; k++) {
					int pos = AppUtils.albums.get(0).photos.get(k).position;
					if (pos < 0) {
						continue;
					} else {
						VideoClip item = new VideoClip();
						item.sequence = PreferenceManager.getIndexId();
						PreferenceManager.setIndexId(item.sequence + 1);
						item.slot = AppUtils.albums.get(0).photos.get(k).mediaId;
						item.path = AppUtils.albums.get(0).photos.get(k).uri
								.toString();
						item.group = -1;
						item.selected = false;
						item.position = pos;
						item.uploaded = false;
						// Each clip is inserted into the database before it is added to memory,
						// keeping both in the same order.
						dbHelper.insertImage(item);
						AppUtils.imageItems.add(item);
					}
				}

				// if no photos selected then show error
				if (AppUtils.imageItems.size() > 0) {
					// advancing to the next activity
					if (AppUtils.albums.size() > 0) {
						AppUtils.albums.clear();
					}
					// The null and isShowing checks keep dismiss from running on a dialog that is
					// already closed.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Intent intent = new Intent(WeekMovieActivity.this,
							SelectImageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, "Select At Least One Image",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "No Images...", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// do nothing
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the two window flags that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		super.onDestroy();
	}

	/**
	 * Same loader setup as the Instagram screen: RGB_565 bitmaps and a 400 ms fade-in.
	 */
	private void setupImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(400)).build())
				.build();
		// getInstance returns the shared singleton, so this configures the same loader as the
		// Instagram screen.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}

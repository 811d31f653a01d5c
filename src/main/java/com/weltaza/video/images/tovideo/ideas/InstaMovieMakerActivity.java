/*
 * Shows the user's Instagram photos in a three-column grid and turns the picked ones into clips
 * for SelectImageActivity. onCreate copies the date range and range type from the intent into
 * AppUtils, builds the grid, then connectInstagram either starts authorization or shows a progress
 * dialog and connects. When the helper reports a connection, InstagramLoadTask copies its image
 * urls and titles into AppUtils.instagramItems, preselecting the first sixteen, and attaches the
 * adapter. The next button runs openSelection, which makes a VideoClip for every item with a
 * non-negative selection order, saves it through ImageDbHelper when the helper opens (otherwise
 * only in memory), and opens SelectImageActivity.
 */
package com.weltaza.video.images.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.PhotoGridAdapter;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.instagram.InstaPhotoItem;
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

import social.instagram.api.auth.helper.InstagramHelper;

import java.io.IOException;

public class InstaMovieMakerActivity extends Activity {

	Context context;
	private InstagramHelper instagramHelper;
	ImageLoader imageLoader;

	PhotoGridAdapter adapter;
	RecyclerView recyclerView;

	ImageButton backButton, nextButton;
	RevealBackgroundView revealView;
	CustomTextView titleView;

	/**
	 * Redirect uri passed to every InstagramHelper built in connectInstagram; it is public and
	 * static but not final, so other code can reassign it.
	 */
	public static String CALLBACK_URL = "instagram://connect";

	/**
	 * Set only when an access token already exists, which is why onPostExecute checks it for null:
	 * the authorize path never creates it.
	 */
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show the activity over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);

		// get data from the tabs
		AppUtils.startTime = Long
				.parseLong(getIntent().getStringExtra("sdate"));
		// Both sdate and edate must be present as decimal strings; a missing extra gives null and
		// parseLong throws NumberFormatException. The values live in static AppUtils fields that
		// connectInstagram reads later.
		AppUtils.endTime = Long
				.parseLong(getIntent().getStringExtra("edate"));
		// "all" loads every photo; any other value limits the load to startTime through
		// endTime.
		AppUtils.rangeType = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_album_list);

		context = this;
		// init image grab library and image cache
		setupImageLoader();

		// handling click from navigation bar
		revealView = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
		revealView.setVisibility(View.GONE);
		titleView = (CustomTextView) findViewById(R.id.toolbar_title);
		titleView.setText("Instagram Photos");
		backButton = (ImageButton) findViewById(R.id.ivBtnBack);
		backButton.setOnClickListener(backListener);
		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);

		// init recycler view
		setupRecycler();

		// Must run after setupRecycler, because the load task started from the connection callback
		// sets its adapter on recyclerView.
		connectInstagram();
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

	/**
	 * onFailure closes the screen with finish, and onConnected starts InstagramLoadTask, so the
	 * grid fills only after a successful connection.
	 */
	InstagramHelper.Listener instagramListener = new InstagramHelper.Listener() {

		@Override
		public void onFailure(String error) {
			finish();
		}

		@Override
		public void onConnected() {
			new InstagramLoadTask().execute();
		}
	};

	private void connectInstagram() {

		// Create the helper for all photos or for the chosen date range
		if (AppUtils.rangeType.equals("all")) {
			// rangeType must not be null, since equals is called on it. With type all the helper
			// gets 0 for both times and false; any other type passes the intent's range and true.
			instagramHelper = new InstagramHelper(this,
					"YOUR_INSTAGRAM_CLIENT_ID",
					"YOUR_INSTAGRAM_CLIENT_SECRET", CALLBACK_URL, false,
					0, 0, false);
		} else {
			instagramHelper = new InstagramHelper(this,
					"YOUR_INSTAGRAM_CLIENT_ID",
					"YOUR_INSTAGRAM_CLIENT_SECRET", CALLBACK_URL, false,
					AppUtils.startTime, AppUtils.endTime, true);
		}
		instagramHelper.setListener(instagramListener);
		// Without a stored token the helper's authorize flow runs and no dialog is shown; with
		// one, the dialog appears first and stays up until onPostExecute dismisses it.
		if (!instagramHelper.hasAccessToken()) {
			instagramHelper.authorize();
		} else {
			progressDialog = new ProgressDialog(this, R.style.AppTheme);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Connecting to Instagram...");
			progressDialog.show();
			instagramHelper.connect();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * shared list is emptied before the fill starts and the adapter is attached only after it
	 * ends.
	 */
	class InstagramLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears previously stored photos
			if (AppUtils.instagramItems.size() > 0) {
				AppUtils.instagramItems.clear();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Load the photos into the data model.
			int size = instagramHelper.imageUrls.size();
			// imageTitles is read at the same index, so it must hold at least as many entries as
			// imageUrls.
			for (int i = 0; i < size; i++) {
				InstaPhotoItem item = new InstaPhotoItem();
				item.path = instagramHelper.imageUrls.get(i);
				item.title = instagramHelper.imageTitles.get(i);
				// Indexes 0 to 15 get orders 1 to 16 and later ones -1; with 20 urls the first
				// sixteen start picked in order and items 16 to 19 start unpicked.
				if (i <= 15) {
					item.selectionOrder = i + 1;
				} else {
					item.selectionOrder = -1;
				}
				AppUtils.instagramItems.add(item);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Stop the progress indicator
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 16 matches the number of items preselected in doInBackground.
			PreferenceManager.setCounter(16);

			// Set the data adapter
			adapter = new PhotoGridAdapter(InstaMovieMakerActivity.this,
					imageLoader);
			// The adapter is made only here, after the list is filled, and receives just the
			// activity and the shared image loader.
			recyclerView.setAdapter(adapter);
			// Prefixing an empty string turns the name into a String, so a null name is stored as
			// the text null.
			PreferenceManager.setInstaUsername(""
					+ instagramHelper.getUserName());
		}
	}

	/**
	 * Clears the image database, then builds clips from AppUtils.instagramItems and inserts each
	 * one. If the helper throws IOException, the catch block builds the same clips in memory only
	 * and, when any exist, opens SelectImageActivity from there and returns.
	 */
	private void openSelection() {

		// cheking for the length of photos selected and prepare
		final ProgressDialog progressDialog = new ProgressDialog(context,
				R.style.AppTheme);
		// This local dialog hides the progressDialog field inside openSelection, so every dismiss
		// below closes this Preparing dialog, not the connection one.
		progressDialog.setMessage("Preparing...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		ImageDbHelper dbHelper = null;
		try {
			dbHelper = new ImageDbHelper(getApplicationContext());
			dbHelper.clearAll();
		} catch (IOException e) {
			e.printStackTrace();
			// imageItems is emptied first so that it holds only the clips of this selection.
			if (AppUtils.imageItems.size() > 0) {
				AppUtils.imageItems.clear();
			}
			int len = AppUtils.instagramItems.size();

			for (int k = 0; k < len; k++) {
				int pos = AppUtils.instagramItems.get(k).selectionOrder;
				// Only picked items (order 0 or more) become clips.
				if (pos < 0) {
					continue;
				} else {
					VideoClip item = new VideoClip();
					// Each clip takes the stored index id and advances it by one: with a stored id
					// of 7 and three picked items, the clips get 7, 8 and 9, and 10 is stored.
					item.sequence = PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(item.sequence + 1);
					item.slot = -1;
					item.path = AppUtils.instagramItems.get(k).path.toString();
					item.group = -1;
					item.selected = true;
					item.position = pos;
					item.uploaded = false;
					// no database helper here, so the clip is only kept in memory
					AppUtils.imageItems.add(item);
				}
			}

			// if no photos selected then show error
			if (AppUtils.imageItems.size() > 0) {
				// advancing to the next activity
				if (AppUtils.instagramItems.size() > 0) {
					// Emptying the source list means a repeated openSelection finds no items and
					// shows the toast until the list is refilled.
					AppUtils.instagramItems.clear();
				}
				progressDialog.dismiss();
				Intent intent = new Intent(InstaMovieMakerActivity.this,
						SelectImageActivity.class);
				intent.putExtra("instaidx", 2);
				// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
				// SelectImageActivity, so a result it sets goes to whoever started this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				return;
			} else {
				progressDialog.dismiss();
				Toast.makeText(context, "Select At Least One Image",
						Toast.LENGTH_SHORT).show();
			}
		}

		try {

			if (AppUtils.imageItems.size() > 0) {
				AppUtils.imageItems.clear();
			}
			int len = AppUtils.instagramItems.size();

			for (int k = 0; k < len; k++) {
				int pos = AppUtils.instagramItems.get(k).selectionOrder;
				if (pos < 0) {
					continue;
				} else {
					VideoClip item = new VideoClip();
					item.sequence = PreferenceManager.getIndexId();
					PreferenceManager.setIndexId(item.sequence + 1);
					item.slot = -1;
					item.path = AppUtils.instagramItems.get(k).path.toString();
					item.group = -1;
					item.selected = true;
					item.position = pos;
					item.uploaded = false;
					// Each clip is inserted into the database before it is added to memory, so
					// both hold the same clips in the same order.
					dbHelper.insertImage(item);
					AppUtils.imageItems.add(item);
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// do nothing
		}

		// if no photos selected then show error
		if (AppUtils.imageItems.size() > 0) {
			// advancing to the next activity
			if (AppUtils.instagramItems.size() > 0) {
				AppUtils.instagramItems.clear();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent(InstaMovieMakerActivity.this,
					SelectImageActivity.class);
			intent.putExtra("instaidx", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(context, "Select At Least One Image",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setupImageLoader() {
		// WeakMemoryCache keeps bitmaps behind weak references, RGB_565 uses two bytes per pixel
		// instead of four, and images fade in over 400 ms, with memory and disk caching on by
		// default.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(400)).build())
				.build();
		// getInstance returns the process-wide singleton, so both photo screens configure the same
		// loader.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	protected void onDestroy() {
		// Removes the two window flags that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		super.onDestroy();
	}
}

/*
 * Shows Instagram photos in a three-column grid, lets the user pick some, then gathers every pick
 * from several shared sources into one ordered clip list and opens SelectImageActivity. When the
 * shared Instagram list is empty, onCreate connects or authorizes through InstagramHelper, and
 * authListener.onConnected runs LoadSelectedTask to fill the list from the helper and attach the
 * adapter. The next button chains PrepareTask, which turns picks into stored VideoClip entries in
 * AppUtils.imageItems, and SortTask, which orders them by position. State passes between screens
 * through static AppUtils lists and PreferenceManager counters.
 */
package com.weltaza.video.images.tovideo.instagram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.view.CustomTextView;
import social.instagram.api.auth.helper.InstagramHelper;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class InstaMainActivity extends Activity {
    Context context;
    /**
     * Static so that the static updateTitle, which the adapter calls, can reach it; it holds the
     * view found by the most recent bindViews call.
     */
    static CustomTextView toolbarTitle;
    Toolbar toolbar;
    ImageButton prevButton, nextButton;

    // instagram
    public static String callbackUrl = "http://yourcallback.com/";
    /**
     * Set only on the fresh-fetch path; LoadSelectedTask reads its imageUrls and imageTitles, so
     * that task runs only from onConnected.
     */
    private InstagramHelper instaClient;

    RecyclerView albumList;
    InstaPhotoAdapter adapter;
    /**
     * Read from the "instaidx" extra with a default of 0 and passed on unchanged to
     * SelectImageActivity.
     */
    int instaIndex;

    /**
     * The size of the shared Instagram list when the screen is created; zero forces a new fetch,
     * and anything larger reuses the list.
     */
    int loadedCount = 0;
    ImageLoader imageLoader;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        context = InstaMainActivity.this;
        // Runs before either adapter path, because both paths hand imageLoader to
        // InstaPhotoAdapter.
        initImageLoader();
        instaIndex = getIntent().getIntExtra("instaidx", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bindViews();
        setupRecycler();

        // Reusing a non-empty list keeps earlier selectionOrder values, so picks survive reopening
        // this screen.
        loadedCount = AppUtils.instagramItems.size();
        if (loadedCount <= 0) {
            instaClient = new InstagramHelper(this, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", callbackUrl, false, 0L, 0L, false);
            instaClient.setListener(authListener);
            // The client's hasAccessToken() result picks between connect() with a progress dialog
            // and authorize(); connectDialog is dismissed only after LoadSelectedTask completes.
            if (instaClient.hasAccessToken()) {
                // Showing a dialog on a finishing activity would throw, so the dialog is skipped
                // then, while connect() still runs.
                if (!this.isFinishing()) {
                    connectDialog = new ProgressDialog(InstaMainActivity.this);
                    connectDialog.setCancelable(false);
                    connectDialog.setMessage("Connecting to Instagram...");
                    connectDialog.show();
                }
                instaClient.connect();
            } else {
                instaClient.authorize();
            }
        } else {
            // The adapter reads AppUtils.instagramItems directly, so the cached list shows with no
            // network call.
            adapter = new InstaPhotoAdapter(context, imageLoader);
            albumList.setAdapter(adapter);
        }
    }

    private void bindViews() {
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        // Shows AppUtils.progress, the pick count that the adapter raises and lowers on each tap.
        updateTitle();

        prevButton = (ImageButton) findViewById(R.id.ivBtnBack);
        prevButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
    }

    /**
     * Needs bindViews to have run first so that toolbarTitle is set; for example, with progress 3
     * the title reads "Photos (3)".
     */
    public static void updateTitle() {
        toolbarTitle.setText("Photos (" + AppUtils.progress + ")");
    }

    private void setupRecycler() {
        albumList = (RecyclerView) findViewById(R.id.rvAlbumList);
        // Three columns match the adapter's cell height of screen width / 3, so each cell is about
        // square.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        albumList.setLayoutManager(layoutManager);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so that the caller receives RESULT_OK when this activity
        // finishes by back.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays up through PrepareTask and SortTask; it is dismissed in
            // SortTask.onPostExecute, or in PrepareTask when nothing was picked.
            prepareDialog = new ProgressDialog(context, R.style.AppTheme);
            prepareDialog.setMessage("Preparing...");
            prepareDialog.setCancelable(false);
            prepareDialog.show();
            // A new task is created on each click because an AsyncTask instance can run only once.
            new PrepareTask().execute();
        }
    };
    /**
     * Stays null on the authorize path and when the activity was finishing, which is why
     * LoadSelectedTask checks it for null before dismissing.
     */
    ProgressDialog connectDialog = null;
    ProgressDialog prepareDialog = null;
    /**
     * onConnected() starts loading the photo list; onFailure(String) closes the screen, so any
     * failure leaves no grid behind.
     */
    InstagramHelper.Listener authListener = new InstagramHelper.Listener() {
        @Override
        public void onConnected() {
            new LoadSelectedTask().execute();
        }

        @Override
        public void onFailure(String s) {
            InstaMainActivity.this.finish();
        }
    };

    /**
     * Clears the list on the main thread, rebuilds it in the background, then attaches a new
     * adapter on the main thread.
     */
    class LoadSelectedTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first stops a repeated load from appending a second copy of every photo.
            if (AppUtils.instagramItems.size() > 0) {
                AppUtils.instagramItems.clear();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Paths and titles are read from two parallel lists by the same index, so imageTitles
            // must hold at least as many entries as imageUrls.
            int instaArrayLength = instaClient.imageUrls.size();
            for (int i = 0; i < instaArrayLength; i++) {
                InstaPhotoItem photoItem = new InstaPhotoItem();
                photoItem.path = instaClient.imageUrls.get(i);
                photoItem.title = instaClient.imageTitles.get(i);
                // -1 marks the photo as unpicked; the adapter and PrepareTask treat any value of 0
                // or more as a pick.
                photoItem.selectionOrder = -1;
                AppUtils.instagramItems.add(photoItem);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (connectDialog != null && connectDialog.isShowing()) { // If the dialog is showing, dismiss it
                connectDialog.dismiss();
            }
            // The adapter is built only after the list is full, so its itemCount snapshot, which
            // animateIn uses, matches the loaded size.
            adapter = new InstaPhotoAdapter(context, imageLoader);
            albumList.setAdapter(adapter);

            // The empty-string prefix turns a null result from getUserName() into the text "null" instead of
            // passing null on.
            PreferenceManager.setInstaUsername("" + instaClient.getUserName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already set imageLoader, so this runs only if the field was somehow left null.
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, both caches are emptied, so thumbnails are fetched again
        // the next time they are shown.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }

    private void initImageLoader() {
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps. RGB_565 uses 2 bytes
        // per pixel instead of 4. The fade-in lasts 400 ms. These are only defaults, used when a
        // display call passes no options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private class PrepareTask extends AsyncTask<Void, Void, String> {
        /**
         * Opened in onPreExecute on the main thread and used from doInBackground.
         */
        ImageDbHelper database = null;

        @Override
        protected void onPreExecute() {
            try {
                // If opening the helper fails, database stays null and doInBackground throws on
                // its first insertImage call.
                database = new ImageDbHelper(getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Four sources feed imageItems in turn: album photos, gallery images, Instagram picks
            // and Dropbox items. Only entries with position 0 or more are taken.
            int groupCount = AppUtils.albums.size();
            for (int i = 0; i < groupCount; i++) {
                int listSize = AppUtils.albums.get(i).photos.size();
                for (int j = 0; j < listSize; j++) {
                    int position = AppUtils.albums.get(i).photos.get(j).position;
                    if (position >= 0) {
                        VideoClip vc = new VideoClip();
                        // Each clip takes the stored index id and stores id + 1, so sequence
                        // numbers keep rising across runs. For example, stored 10 with two picks
                        // gives sequences 10 and 11, and 12 is left stored.
                        int imageId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(imageId + 1);
                        vc.sequence = imageId;
                        // Album clips keep the media id in slot and are marked unselected. Their
                        // photo positions are not reset here, so onPostExecute clears the whole
                        // albums list instead.
                        vc.slot = AppUtils.albums.get(i).photos.get(j).mediaId;
                        vc.path = AppUtils.albums.get(i).photos.get(j).uri.toString();
                        vc.group = -1;
                        vc.selected = false;
                        vc.position = position;
                        vc.uploaded = false;
                        database.insertImage(vc);
                        AppUtils.imageItems.add(vc);
                    }
                }
            }

            groupCount = AppUtils.imageList.size();
            for (int i = 0; i < groupCount; i++) {
                int listSize = AppUtils.imageList.get(i).items.size();
                for (int j = 0; j < listSize; j++) {
                    int position = AppUtils.imageList.get(i).items.get(j).index;
                    if (position >= 0) {
                        VideoClip vc = new VideoClip();
                        int imageId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(imageId + 1);
                        vc.sequence = imageId;
                        vc.slot = -1;
                        vc.path = AppUtils.imageList.get(i).items.get(j).label.toString();
                        vc.group = -1;
                        vc.selected = true;
                        vc.position = position;
                        vc.uploaded = false;
                        // The gallery entry is reset to -1 so that a later Prepare does not take
                        // it again; selectedIndex is zeroed for each group after its items are
                        // done.
                        AppUtils.imageList.get(i).items.get(j).index = -1;
                        database.insertImage(vc);
                        AppUtils.imageItems.add(vc);
                    }
                }
                AppUtils.imageList.get(i).selectedIndex = 0;
            }

            int itemCount = AppUtils.instagramItems.size();
            for (int i = 0; i < itemCount; i++) {
                int position = AppUtils.instagramItems.get(i).selectionOrder;
                if (position >= 0) {
                    VideoClip vc = new VideoClip();
                    int imageId = PreferenceManager.getIndexId();
                    PreferenceManager.setIndexId(imageId + 1);
                    vc.sequence = imageId;
                    vc.slot = -1;
                    vc.path = AppUtils.instagramItems.get(i).path;
                    vc.group = -1;
                    vc.selected = true;
                    vc.position = position;
                    vc.uploaded = false;
                    // Resetting to -1 unmarks the photo in the grid and stops a second Prepare
                    // from adding it again.
                    AppUtils.instagramItems.get(i).selectionOrder = -1;
                    database.insertImage(vc);
                    AppUtils.imageItems.add(vc);
                }
            }

            // dropbox items
            itemCount = AppUtils.dropboxItems.size();
            for (int i = 0; i < itemCount; i++) {
                int position = AppUtils.dropboxItems.get(i).position;
                if (position >= 0) {
                    VideoClip vc = new VideoClip();
                    int imageId = PreferenceManager.getIndexId();
                    PreferenceManager.setIndexId(imageId + 1);
                    vc.sequence = imageId;
                    vc.slot = -1;
                    vc.path = AppUtils.dropboxItems.get(i).path;
                    vc.group = -1;
                    vc.selected = false;
                    vc.position = position;
                    database.insertImage(vc);
                    // Unlike the other sources, uploaded is set after insertImage, so the stored row
                    // and the in-memory clip can hold different uploaded values.
                    vc.uploaded = true;
                    AppUtils.imageItems.add(vc);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This code never clears imageItems, so clips added by earlier runs also count toward
            // this check.
            if (AppUtils.imageItems.size() > 0) {
                // clear necessory pre-structured data
                if (AppUtils.albums.size() > 0) {
                    // Album and Dropbox entries were not reset one by one the way gallery and
                    // Instagram entries were, so their whole lists are dropped instead.
                    AppUtils.albums.clear();
                }
                if (AppUtils.dropboxItems.size() > 0) {
                    AppUtils.dropboxItems.clear();
                }
                if (AppUtils.selectedPaths.size() > 0) {
                    AppUtils.selectedPaths.clear();
                }
                if (AppUtils.dropboxFiles.size() > 0) {
                    AppUtils.dropboxFiles.clear();
                }
                new SortTask().execute();
            } else {
                // With no clips, SortTask is not started and the user stays on this screen.
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                if (prepareDialog != null && prepareDialog.isShowing()) { // If the dialog is showing, dismiss it
                    prepareDialog.dismiss();
                }
            }
        }
    }

    class SortTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Collections.sort is stable, so clips with equal positions keep the order they were
            // added in: albums, gallery, Instagram, then Dropbox. For example, positions 2, 0, 1
            // become 0, 1, 2.
            Collections.sort(AppUtils.imageItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareClips((VideoClip) o1, (VideoClip) o2);
                }

                public int compareClips(VideoClip lhs, VideoClip rhs) {
                    Integer lhsPosition = lhs.getPosition();
                    Integer rhsPosition = rhs.getPosition();
                    // compareTo gives the sign without the overflow that subtracting two positions
                    // could cause.
                    return lhsPosition.compareTo(rhsPosition);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // prepareDialog was set by the click that started PrepareTask, so it is not null here.
            if (prepareDialog.isShowing()) { // If the dialog is showing, dismiss it
                prepareDialog.dismiss();
            }
            Intent intent = new Intent(InstaMainActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // Forwards the result target, so the activity that started this one receives
            // SelectImageActivity's result; this activity is not finished here.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
    }
}

/*
 * Lists the device's image albums and, on Next, turns every photo picked from several shared
 * sources into ordered VideoClip rows before opening SelectImageActivity. Each onResume that finds
 * no buckets or no albums runs LoadMediaTask. That task resets buckets and AppUtils.albums on the
 * UI thread, queries MediaStore in loadMedia off the UI thread, and then binds an
 * AlbumListAdapter. Next shows a progress dialog and runs PrepareSelectionTask, which clears the
 * ImageDbHelper table and writes clips into it and into AppUtils.imageItems. SortItemsTask then
 * orders AppUtils.imageItems by position, closes the shared dialog and starts the next screen. The
 * album, selection and clip lists all live in static AppUtils fields, so other screens see and
 * change the same data.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.AlbumListAdapter;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.item.Album;
import com.weltaza.video.images.tovideo.item.ImageData;
import com.weltaza.video.images.tovideo.item.PhotoItem;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.view.CustomTextView;
import com.weltaza.video.view.RevealBackgroundView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumListActivity extends AppCompatActivity implements RevealBackgroundView.OnStateChangeListener {

    RevealBackgroundView revealBackground;
    ImageLoader imageLoader;
    RecyclerView albumListView;
    AlbumListAdapter adapter;
    RelativeLayout rootLayout;
    ImageButton backButton, nextButton;
    Toolbar toolbar;
    CustomTextView titleView;
    /**
     * Photos gathered for the bucket that loadMedia is currently reading; they are copied into
     * currentBucket's photos and the list is replaced whenever a new bucket starts.
     */
    ArrayList<PhotoItem> bucketItems = null;
    /**
     * One ImageData per distinct bucket, in cursor order; its cover is the first existing file
     * seen for that bucket, which under the query's sort is the one with the highest media id.
     */
    ArrayList<ImageData> buckets = null;
    /**
     * Id of the bucket whose Album is being filled in loadMedia; it is compared with each new
     * bucket to decide when to hand the collected photos to AppUtils.albums.
     */
    String currentBucketId = "";
    Context context;
    /**
     * Static, so it outlives this instance and is shared by every AlbumListActivity; it is
     * forwarded as "instaidx" to both DisplayAlbumActivity and SelectImageActivity.
     */
    static int instaIndex = 0;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A new dialog is made on each click and stored in the shared field; it is dismissed
            // either by PrepareSelectionTask when nothing was picked or by SortItemsTask just
            // before the next screen opens.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new PrepareSelectionTask().execute();

        }
    };

    ProgressDialog progressDialog = null;

    /**
     * Turns every picked item from four sources (album photos, imageList groups, Instagram items,
     * Dropbox items) into a VideoClip, inserting it into the database and appending it to
     * AppUtils.imageItems. An item counts as picked only when its position or selection order is
     * zero or more.
     */
    private class PrepareSelectionTask extends AsyncTask<Void, Void, String> {

        ImageDbHelper database = null;

        @Override
        protected void onPreExecute() {

            try {
                // The helper is opened and cleared on the UI thread, before doInBackground starts
                // inserting into it.
                database = new ImageDbHelper(getApplicationContext());
                database.clearAll();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Each clip takes the stored index id as its sequence, and the stored value is
                // raised by one per clip, so numbering carries on across runs. For example, a
                // stored id of 5 and three picks give sequences 5, 6 and 7, and 8 is left stored.
                int count = AppUtils.albums.size(), position = 0;
                for (int i = 0; i < count; i++) {
                    int c = AppUtils.albums.get(i).photos.size();
                    for (int j = 0; j < c; j++) {
                        position = AppUtils.albums.get(i).photos.get(j).position;
                        if (position >= 0) {
                            VideoClip clip = new VideoClip();
                            clip.sequence = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(clip.sequence + 1);
                            // Album photos are the only clips that keep their MediaStore id as
                            // slot; their path is the content URI string, and they are marked
                            // neither selected nor uploaded.
                            clip.slot = AppUtils.albums.get(i).photos.get(j).mediaId;
                            clip.path = AppUtils.albums.get(i).photos.get(j).uri.toString();
                            clip.group = -1;
                            clip.selected = false;
                            clip.position = position;
                            clip.uploaded = false;
                            database.insertImage(clip);
                            AppUtils.imageItems.add(clip);
                        }
                    }
                }

                // imageList groups take their path from the item's label and are marked selected.
                count = AppUtils.imageList.size();
                for (int i = 0; i < count; i++) {
                    int c = AppUtils.imageList.get(i).items.size();
                    for (int j = 0; j < c; j++) {
                        position = AppUtils.imageList.get(i).items.get(j).index;
                        if (position >= 0) {
                            VideoClip clip = new VideoClip();
                            clip.sequence = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(clip.sequence + 1);
                            clip.slot = -1;
                            clip.path = AppUtils.imageList.get(i).items.get(j).label.toString();
                            clip.group = -1;
                            clip.selected = true;
                            clip.position = position;
                            clip.uploaded = false;
                            database.insertImage(clip);
                            AppUtils.imageItems.add(clip);
                            // Resets the item's position and the group's selectedIndex to 0, so a
                            // second press of next does not add the same photos again.
                            AppUtils.imageList.get(i).items.get(j).index = -1;
                            AppUtils.imageList.get(i).selectedIndex = 0;
                        }
                    }
                }

                // Instagram items take their path from path and their position from selectionOrder.
                // Setting selectionOrder to -1 clears the pick once the clip is written.
                count = AppUtils.instagramItems.size();
                for (int i = 0; i < count; i++) {
                    position = AppUtils.instagramItems.get(i).selectionOrder;
                    if (position >= 0) {
                        VideoClip clip = new VideoClip();
                        clip.sequence = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(clip.sequence + 1);
                        clip.slot = -1;
                        clip.path = AppUtils.instagramItems.get(i).path;
                        clip.group = -1;
                        clip.selected = true;
                        clip.position = position;
                        clip.uploaded = false;
                        AppUtils.instagramItems.get(i).selectionOrder = -1;
                        database.insertImage(clip);
                        AppUtils.imageItems.add(clip);
                    }
                }


                // Dropbox items are the only source whose clips are marked uploaded. They keep
                // their position, but the list itself is cleared in onPostExecute.
                count = AppUtils.dropboxItems.size();
                for (int i = 0; i < count; i++) {
                    position = AppUtils.dropboxItems.get(i).position;
                    if (position >= 0) {
                        VideoClip clip = new VideoClip();
                        clip.sequence = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(clip.sequence + 1);
                        clip.slot = -1;
                        clip.path = AppUtils.dropboxItems.get(i).path;
                        clip.group = -1;
                        clip.selected = false;
                        clip.position = position;
                        clip.uploaded = true;
                        database.insertImage(clip);
                        AppUtils.imageItems.add(clip);
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e) {

            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            // The source lists are cleared only when at least one clip exists. With no clips the
            // dialog closes and a toast asks for a pick, and albums, Dropbox items and selected
            // paths stay as they were.
            if (AppUtils.imageItems.size() > 0) {

                if (AppUtils.albums.size() > 0) {
                    AppUtils.albums.clear();
                }

                if(AppUtils.dropboxItems.size() > 0){
                    AppUtils.dropboxItems.clear();
                }

                if(AppUtils.selectedPaths.size() > 0){
                    AppUtils.selectedPaths.clear();
                }

                if(AppUtils.dropboxFiles.size() > 0){
                    AppUtils.dropboxFiles.clear();
                }

                // The dialog stays up until the sort task finishes and opens the next screen.
                new SortItemsTask().execute();
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Sort AppUtils.imageItems by position in background */
    class SortItemsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            // Sorting is by position ascending, and Collections.sort is stable, so clips with
            // equal positions keep the order they were added in: album photos, then imageList
            // items, then Instagram, then Dropbox. Positions 2, 0, 1 come out as 0, 1, 2.
            Collections.sort(AppUtils.imageItems, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareItems((VideoClip) o1, (VideoClip) o2);
                }

                public int compareItems(VideoClip clip1, VideoClip clip2) {
                    return Integer.valueOf(clip1.getPosition()).compareTo(clip2.getPosition());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            showSelectImage(path);
        }

        protected void showSelectImage(String path) {
            super.onPostExecute(path);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // With FLAG_ACTIVITY_FORWARD_RESULT, if this screen was opened through startForResult,
            // the result SelectImageActivity sets goes to that original caller rather than back
            // here.
            Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }

    }


    /*
     * Get all albums here
     */
    class LoadMediaTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            // Starts with fresh lists, so a reload never shows albums twice.
            buckets = new ArrayList<ImageData>();
            AppUtils.albums.clear();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread and fills both buckets and AppUtils.albums; showAlbums then
            // reads buckets back on the UI thread.
            loadMedia();
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            showAlbums(path);
        }

        protected void showAlbums(String path) {
            super.onPostExecute(path);

            // A new adapter is built from the full buckets list on each load, not merged into the
            // previous one.
            if (buckets.size() > 0) {
                adapter = new AlbumListAdapter(AlbumListActivity.this, imageLoader, buckets);
                albumListView.setAdapter(adapter);
            } else {
                Toast.makeText(AlbumListActivity.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The int array is the screen point where the reveal animation starts; setupReveal reads it
     * back under the same "reveal_start_location" key.
     */
    public static void start(int[] location, Activity startingActivity, int index) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra("reveal_start_location", location);
        intent.putExtra("instaidx", index);
        startingActivity.startActivity(intent);
    }

    /**
     * Same extras as start, but the caller gets a result; SelectImageActivity's result is
     * forwarded to that caller through the flag set in showSelectImage.
     */
    public static void startForResult(int[] location, Activity startingActivity, int requestCode, int index) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra("reveal_start_location", location);
        intent.putExtra("instaidx", index);
        startingActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES );
        context = AlbumListActivity.this;
        initImageLoader();
        // instaIndex changes only when extras are present; otherwise the static keeps whatever
        // value an earlier launch left.
        if(getIntent() != null && getIntent().getExtras() != null){
            instaIndex = getIntent().getIntExtra("instaidx", 0);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.rlParentView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // initViews must run before setupReveal, because setupReveal uses the revealBackground it
        // looks up.
        initViews();
        // setupRecyclerView also creates the empty buckets list that onResume checks, so it has to
        // run in onCreate.
        setupRecyclerView();
        setupReveal(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDestroy sets imageLoader to null, so it is rebuilt here if needed before any album
        // thumbnails load.
        if(imageLoader == null){
            initImageLoader();
        }
        // buckets is created in setupRecyclerView before onResume runs. Media are queried while no
        // album has been loaded yet, or after Next has used and cleared the albums' photos;
        // returning from an album's photos does not reload.
        if (buckets.size() <= 0 || AppUtils.albums.size() <= 0) {
            try {
                new LoadMediaTask().execute();
            } catch (Exception e) {

            }
        }
    }

    private void initViews() {
        revealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("" + getResources().getString(R.string.selectalbum_title));
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
    }

    private void setupRecyclerView() {
        albumListView = (RecyclerView) findViewById(R.id.rvAlbumList);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) albumListView.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        albumListView.setLayoutParams(params);
        albumListView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out an extra 300 pixels of rows beyond the visible area, so album rows just
                // off screen are bound, and their images requested, ahead of scrolling.
                return 300;
            }
        });
        buckets = new ArrayList<>();
    }

    /**
     * Builds one ImageData per album for the list, and one Album of PhotoItems per album in
     * AppUtils.albums. Images in the app's own output folder are left out.
     */
    private void loadMedia() {
        // Width and height are read as strings and parsed below, so a missing value falls back
        // instead of failing the whole load.
        Uri contentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Images whose album name equals the app's own folder name are left out through a bound
        // argument rather than text pasted into the query.
        String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " != ?";
        String[] whereArgs = {getResources().getString(R.string.app_folder_name)};

        ArrayList<String> bucketIds = new ArrayList<>();
        ImageData data = null;

        // Rows come sorted by album name, then by bucket, then newest id first, so all rows of one
        // bucket arrive together (as the album grouping below needs) even when two folders share
        // a name.
        Cursor cursor = getContentResolver().query(
                contentUri, projection, whereClause, whereArgs, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.BUCKET_ID + " ASC," + MediaStore.Images.Media._ID + " DESC"
        );

        int width = 0, height = 0;

        // An empty result makes moveToFirst false, so neither buckets nor AppUtils.albums gets an
        // entry; the cursor is still closed.
        if (cursor.getCount() >= 0) {
            if (cursor.moveToFirst()) {
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketColumnId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // The first row's bucket opens the first album, so when the loop meets that bucket
                // as new its id already matches and no empty album is stored.
                currentBucketId = cursor.getString(bucketColumnId);
                currentBucket = new Album();

                bucketItems = new ArrayList<>();
                currentBucket.albumId = currentBucketId;


                do {
                    data = new ImageData();
                    data.bucketName = cursor.getString(bucketNameColumn);
                    data.bucketId = cursor.getString(bucketColumnId);
                    int mediaId = cursor.getInt(idColumn);
                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(mediaId));
                    // Rows whose file no longer exists on disk are skipped fully: they neither
                    // start a bucket nor add a photo, so a bucket whose files are all gone never
                    // appears.
                    File imageFile = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    if (imageFile.exists()) {
                        // The height is only read when the width could be read
                        try {
                            // Integer.parseInt throws on a null or non-numeric value. A missing
                            // width gives width 0 and height 1; a readable width with a missing
                            // height keeps the width and sets height to 1.
                            width = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                            try {
                                height = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                            } catch (Exception e) {
                                height = 1;
                            }
                        } catch (Exception e) {
                            width = 0;
                            height = 1;
                        }
                        // bucketIds holds every bucket id seen so far, so each bucket adds one
                        // ImageData. For rows A, A, B: the first A matches currentBucketId and
                        // nothing is flushed; at B the album for A is stored with two photos and
                        // B's album begins.
                        if (!bucketIds.contains(data.bucketId)) {
                            bucketIds.add(data.bucketId);
                            data.contentUri = uri;
                            data.coverMediaId = mediaId;
                            buckets.add(data);
                            // When the new bucket differs from the open one, the photos collected
                            // so far go into albums, and a fresh album starts for this
                            // bucket.
                            if (!currentBucketId.equals(data.bucketId)) {
                                currentBucket.albumId = currentBucketId;
                                currentBucket.photos = new ArrayList<PhotoItem>();
                                currentBucket.photos.addAll(bucketItems);
                                AppUtils.albums.add(currentBucket);
                                currentBucketId = data.bucketId;
                                currentBucket = new Album();
                                bucketItems = new ArrayList<>();
                            }
                        }
                        PhotoItem item = new PhotoItem();
                        item.uri = uri;
                        item.mediaId = mediaId;
                        // -1 marks the photo as not picked; PrepareSelectionTask only makes clips
                        // from positions of zero or more.
                        item.position = -1;
                        item.width = width;
                        item.height = height;
                        item.selected = false;
                        bucketItems.add(item);
                    }
                } while (cursor.moveToNext());
                // The last open album is never flushed inside the loop, so it is stored here after
                // the final row.
                currentBucket.albumId = currentBucketId;
                currentBucket.photos = new ArrayList<>();
                currentBucket.photos.addAll(bucketItems);
                AppUtils.albums.add(currentBucket);
            }
            cursor.close();
        }
    }

    private void setupReveal(Bundle savedInstanceState) {
        revealBackground.setFillPaintColor(Color.parseColor("#ffffff"));
        revealBackground.setOnStateChangeListener(this);

        // The reveal plays only on a fresh start that carries a start location; a recreated
        // activity resets the view instead.
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra("reveal_start_location");
            if (startingLocation != null) {
                revealBackground.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself so the reveal starts once, on the
                                // first frame after layout, when the view's size is known;
                                // returning true lets that frame draw.
                                revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                                revealBackground.startReveal(startingLocation);
                                return true;
                            }
                        });
            }
        } else {
            revealBackground.reset();
        }
    }

    @Override
    public void onStateChange(int state) {
        // The album list is visible only in state 2 and hidden in every other state the reveal
        // view reports.
        if (2 == state) {
            albumListView.setVisibility(View.VISIBLE);
        } else {
            albumListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the album screen opened by openAlbum; the adapter is refreshed and the
        // screen slides in whatever result code came back.
        if (requestCode == 11) {
            if(adapter !=null){
                adapter.refresh();
            }

            slideIn();
        }
        if (resultCode == RESULT_OK && requestCode == 13) {

            // Counts Instagram items that still hold a selection order of zero or more and passes
            // the total to the adapter under 1. With no picks the count is left unchanged.
            int s = AppUtils.instagramItems.size();
            int total = 0;
            for (int i = 0; i < s; i++) {
                total = (AppUtils.instagramItems.get(i).selectionOrder >= 0) ? total + 1 : total;
            }
            if (total > 0) {
                if (adapter != null)
                    adapter.updateCount(1, total);
            }
            slideIn();

        }

        if (resultCode == RESULT_OK && requestCode == 14) {

            // For request 14 the total comes from the returned "count" extra, defaulting to 0, and
            // is passed to the adapter under 2 only when it is positive.
            int total = data.getIntExtra("count", 0);
            if (total > 0) {
                if (adapter != null)
                    adapter.updateCount(2, total);
            }
            slideIn();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(imageLoader != null){
            imageLoader.clearMemoryCache();
            // Both caches of the shared loader are emptied and the reference dropped; onCreate or
            // onResume builds it again on the next use.
            imageLoader.clearDiskCache();
            imageLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void slideIn() {
        // Places the root one screen width to the right, then moves it back to 0 over 300 ms after
        // a 300 ms delay; the ViewPropertyAnimator starts on its own without a start call.
        rootLayout.setTranslationX(AppUtils.getScreenWidth());
        rootLayout.animate()
                .translationX(0)
                .setDuration(300)
                .setStartDelay(300);
    }

    private void initImageLoader() {

        // A weak-reference memory cache lets the system reclaim bitmaps, and RGB_565 uses 2 bytes
        // per pixel instead of the 4 of ARGB_8888, halving thumbnail memory; images fade in over
        // 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .defaultDisplayImageOptions(  new DisplayImageOptions.Builder()
                        .cacheInMemory( true )
                        .cacheOnDisk( true )
                        .bitmapConfig( Bitmap.Config.RGB_565 )
                        .displayer( new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer ( 400 ) )
                        .build()
                ).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * The album screen is opened for request 11, so onActivityResult refreshes the list and slides
     * the screen back in when it returns.
     */
    public void openAlbum(int bucketId) {
        Intent intent = new Intent(context, DisplayAlbumActivity.class);
        intent.putExtra("bucketid", bucketId);
        intent.putExtra("instaidx", instaIndex);
        startActivityForResult(intent, 11);
    }


    /**
     * Album being filled in loadMedia; it is replaced by a new Album each time a different bucket
     * starts.
     */
    Album currentBucket = null;


}

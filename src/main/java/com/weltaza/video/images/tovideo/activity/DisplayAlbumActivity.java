/*
 * Shows one album's photos in a pager and, on Next, gathers every image selected anywhere in the
 * shared AppUtils lists into AppUtils.imageItems, saves each to a database, sorts them by position
 * and opens SelectImageActivity. Control runs from the Next listener to CollectImagesTask, whose
 * onPostExecute either starts SortAlbumTask or, with nothing collected, shows a toast and re-arms
 * the button. SortAlbumTask then dismisses the shared progress dialog and launches the next
 * screen. Each collected item takes PreferenceManager's running index id and increments it. Back,
 * from the button or the system, stores the album's selected-photo count and finishes with
 * RESULT_OK.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.db.ImageDbHelper;
import com.weltaza.video.images.tovideo.item.VideoClip;
import com.weltaza.video.images.tovideo.pager.ItemPagerAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class DisplayAlbumActivity extends AppCompatActivity {

    Context context;
    ViewPager viewPager;

    LinearLayout rootLayout;

    ImageButton backButton, nextButton;

    /**
     * Passed to ItemPagerAdapter as the number of pages, so the pager holds a single page.
     */
    int pageCount = 1;
    int albumIndex, instaIndex = 0;
    /**
     * True while Next may start a collection; false from the first tap until a collection finds
     * nothing.
     */
    boolean firstClick = true;

    ItemPagerAdapter pagerAdapter;

    ImageLoader imageLoader;
    /**
     * Static so updateTitle can be called without an instance; it holds the title view of the most
     * recently created instance and stays null until initToolbar runs.
     */
    static CustomTextView titleView;

    /**
     * rootLayout must be found before slideInRoot uses it, and the image loader must exist before
     * initViewPager hands it to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_album);
        context = this;

        Intent intent = getIntent();
        // Index into AppUtils.albums; defaults to 0 when the extra is missing.
        albumIndex = intent.getIntExtra("bucketid", 0);
        // Not used on this screen; it is passed on unchanged as the "instaidx" extra to
        // SelectImageActivity.
        instaIndex = intent.getIntExtra("instaidx", 0);
        rootLayout = (LinearLayout) findViewById(R.id.llParentView);

        slideInRoot();
        initToolbar();
        initImageLoader();
        initViewPager();
    }

    /**
     * After a successful collection onCollected empties AppUtils.albums, so on returning here the
     * lookup throws and AlbumListActivity is opened instead.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // fails if the album list no longer holds this index
            String name = AppUtils.albums.get(albumIndex).albumId;
            if(imageLoader == null){
                // Recreates the loader whenever the field is null.
                initImageLoader();
            }
        } catch (Exception e) {
            Intent intent = new Intent(context, AlbumListActivity.class);
            // FORWARD_RESULT hands this activity's result target to AlbumListActivity, so a result
            // it sets reaches this activity's caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);

        }
    }

    private void initToolbar() {
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        updateTitle();

        backButton = (ImageButton)findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        nextButton = (ImageButton)findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextListener);
    }

    /**
     * Reads AppUtils.progress each call, for example a progress of 3 gives "Photos (3)".
     */
    public static void updateTitle(){
        titleView.setText("Photos ("+AppUtils.progress +")");
    }


    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(), pageCount, this, imageLoader, albumIndex);
        viewPager.setAdapter(pagerAdapter);
        // Starts on the first page of the adapter.
        viewPager.setCurrentItem(0);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveSelectionAndFinish();
        }
    };

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Guards against a second tap launching another collect task while the first is
            // running; only an empty selection re-arms it.
            if(firstClick){
                // The dialog cannot be cancelled; it stays until SortAlbumTask finishes or the
                // collection turns out empty.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                new CollectImagesTask().execute();
                // Clearing the flag after execute is fine, since onPostExecute, which may set it
                // again, runs later on the main thread.
                firstClick = false;
            }
        }
    };

    /**
     * Gathers every item whose position is 0 or more from albums, folders, Instagram and
     * Dropbox into AppUtils.imageItems, storing each in the database.
     */
    private class CollectImagesTask extends AsyncTask<Void, Void, String> {

        /**
         * Created and cleared in onPreExecute, written in doInBackground and closed in onCollected
         * only when items were collected.
         */
        ImageDbHelper database = null;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the table is emptied before any
            // insert; an IOException only prints a trace and the task goes on.
            try {
                database = new ImageDbHelper(context);
                database.clearAll();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                VideoClip item;
                // Items are appended to AppUtils.imageItems without clearing it, so earlier
                // contents stay ahead of the new items until the sort.
                int pos=0;

                //from albums
                for(int i=0; i<AppUtils.albums.size(); i++){
                    for(int j=0; j<AppUtils.albums.get(i).photos.size(); j++){
                        // A negative position means not selected; the value otherwise
                        // gives the order used later by the sort.
                        pos = AppUtils.albums.get(i).photos.get(j).position;
                        if (pos >= 0) {
                            item = new VideoClip();
                            // Reading then storing index id plus one gives each item a distinct,
                            // rising sequence that carries across runs, for example ids 7, 8 and 9
                            // for three picks starting at 7.
                            item.sequence = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.sequence + 1);
                            // Only album items keep a media id as slot; the other sources use -1.
                            item.slot = AppUtils.albums.get(i).photos.get(j).mediaId;
                            item.path = AppUtils.albums.get(i).photos.get(j).uri.toString();
                            item.group = -1;
                            item.selected = false;
                            item.position = pos;
                            item.uploaded = false;
                            database.insertImage(item);

                            AppUtils.imageItems.add(item);
                        }
                    }
                }

                //from folders
                for(int i=0; i<AppUtils.imageList.size(); i++){
                    for(int j=0; j<AppUtils.imageList.get(i).items.size(); j++){
                        pos = AppUtils.imageList.get(i).items.get(j).index;
                        if(pos >=0) {
                            item = new VideoClip();
                            item.sequence = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(item.sequence + 1);
                            item.slot = -1;
                            item.path = AppUtils.imageList.get(i).items.get(j).label.toString();
                            item.group = -1;
                            item.selected = true;
                            item.position = pos;
                            item.uploaded = false;

                            database.insertImage(item);
                            AppUtils.imageItems.add(item);

                            // Resetting the index and selectedIndex unselects the folder image, so
                            // a later collection does not pick it up again.
                            AppUtils.imageList.get(i).items.get(j).index=-1;
                            AppUtils.imageList.get(i).selectedIndex=0;
                        }
                    }
                }

                //from instagram
                for(int j=0; j<AppUtils.instagramItems.size(); j++){

                    int instaPos = AppUtils.instagramItems.get(j).selectionOrder;
                    if(instaPos >=0) {
                        item = new VideoClip();
                        item.sequence = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.sequence + 1);
                        item.slot = -1;
                        item.path = AppUtils.instagramItems.get(j).path;
                        item.group = -1;
                        item.selected = true;
                        item.position = instaPos;
                        item.uploaded = false;

                        // Album and Dropbox selections are not reset here; onCollected clears
                        // those whole lists instead.
                        AppUtils.instagramItems.get(j).selectionOrder = -1;

                        database.insertImage(item);
                        AppUtils.imageItems.add(item);

                    }
                }


                //from dropbox
                for(int j=0; j<AppUtils.dropboxItems.size(); j++){

                    int dropPos = AppUtils.dropboxItems.get(j).position;
                    if(dropPos >=0) {
                        item = new VideoClip();
                        item.sequence = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(item.sequence+1);
                        item.slot = -1;
                        item.path = AppUtils.dropboxItems.get(j).path;
                        item.group = -1;
                        item.selected = false;
                        item.position = dropPos;
                        // Dropbox items are the only ones marked uploaded.
                        item.uploaded = true;

                        database.insertImage(item);
                        AppUtils.imageItems.add(item);
                    }
                }

            }
            catch (ArrayIndexOutOfBoundsException e){
            }

            // The result is always null; onCollected and openSelectImage receive it but only pass
            // it along.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onCollected(result);
        }

        /**
         * With at least one item, the source lists are emptied and the database closed before the
         * sort starts; the folder and Instagram lists stay, since their selections were already
         * reset item by item.
         */
        protected void onCollected(String result){
            if(AppUtils.imageItems.size() > 0) {
                if(AppUtils.albums.size() > 0)
                    AppUtils.albums.clear();

                if(AppUtils.dropboxItems.size() > 0)
                    AppUtils.dropboxItems.clear();

                if(AppUtils.selectedPaths.size() > 0)
                    AppUtils.selectedPaths.clear();

                if(AppUtils.dropboxFiles.size() > 0)
                    AppUtils.dropboxFiles.clear();

                if(database !=null)
                    database.close();

                new SortAlbumTask().execute();
            }

            else{
                if (progressDialog != null) {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                // Re-arms Next so the user can try again after selecting images.
                firstClick = true;
            }
        }
    }


    /**
     * Collections.sort is stable, so items with equal positions keep collection order; an album
     * photo at position 0 stays ahead of a folder image at position 0.
     */
    class SortAlbumTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... voids) {

             Collections.sort(AppUtils.imageItems, new Comparator() {
                 public int compareClips(VideoClip c1, VideoClip c2) {
                     // Integer.compareTo orders ascending without the overflow a subtraction of
                     // two large positions could give.
                     return Integer.valueOf(c1.getPosition()).compareTo(c2.getPosition());
                 }

                 @Override
                 public int compare(Object o1, Object o2) {
                     return compareClips((VideoClip) o1, (VideoClip) o2);
                 }
             });
            return null;
        }

        protected void onPostExecute(String result) {
            openSelectImage(result);
        }

        /**
         * Runs on the main thread after the sort, so the next screen sees imageItems already
         * ordered.
         */
        protected void openSelectImage(String result){
            super.onPostExecute(result);
            if (progressDialog != null) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            Intent intent = new Intent(DisplayAlbumActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", instaIndex);
            // A result SelectImageActivity sets goes to the activity that started this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
    }

    /**
     * Shared by the Next listener and both tasks, which dismiss it when work ends.
     */
    ProgressDialog progressDialog = null;
    /**
     * Counts photos with position 0 or more, for example positions 2, -1 and 0 give a count of 2.
     */
    private void saveSelectionAndFinish() {
        int selectedCount=0;

        // Moves the showcase preference from 0 to 1 and leaves any other value alone.
        if(PreferenceManager.getShowcase() ==0)
            PreferenceManager.setShowcase(1);

        // Throws if albumIndex is no longer valid in albums.
        for(int i=0; i<AppUtils.albums.get(albumIndex).photos.size(); i++){
            if(AppUtils.albums.get(albumIndex).photos.get(i).position >= 0)
                selectedCount++;
        }

        AppUtils.albums.get(albumIndex).count = selectedCount;
        if (imageLoader != null) {
            // The loader is the shared instance, so clearing its caches also drops images cached
            // for other screens.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        setResult(Activity.RESULT_OK);

        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            // Dropping the reference lets onResume of a later instance create a loader again.
            imageLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        saveSelectionAndFinish();

    }

    private void slideInRoot(){
        // Starts the root one screen width to the left; animate() starts on its own and slides it
        // in over 300 ms after a 300 ms delay.
        rootLayout.setTranslationX(-AppUtils.getScreenWidth());
        rootLayout.animate()
                .translationX(0)
                .setDuration(300)
                .setStartDelay(300);

    }

    private void initImageLoader() {
        // RGB_565 stores two bytes per pixel instead of four, and a weak memory cache lets cached
        // bitmaps be collected under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build()
                ).build();
        // ImageLoader.getInstance() returns a shared instance, so destroying it here also affects other
        // screens using it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }



}

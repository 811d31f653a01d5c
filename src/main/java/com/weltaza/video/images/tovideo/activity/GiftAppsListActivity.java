/*
 * Lists suggested apps that are not installed on the device. With a network connection it shows a
 * blocking progress dialog and runs LoadAppsTask, which loads AppConfig.appNames from
 * AppListLoader, splits each "package,name" entry and keeps only packages PackageManager cannot
 * find. The kept entries go to GlobalMenuAdapter on the main thread. Without a connection only a
 * toast appears and the list stays empty.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.menu.MenuItem2;
import com.weltaza.video.images.tovideo.adapter.GlobalMenuAdapter;
import com.weltaza.video.images.tovideo.applist.AppConfig;
import com.weltaza.video.images.tovideo.applist.AppListLoader;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class GiftAppsListActivity extends Activity {

    RecyclerView recyclerView;
    Context context;
    GlobalMenuAdapter adapter;

    ArrayList<MenuItem2> apps;

    ProgressDialog progressDialog;
    CustomTextView titleView;
    ImageButton backButton, nextButton;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window show over the lock screen and ignore cheek presses; onDestroy clears the
        // same flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        setContentView(R.layout.activity_giftapps_list);
        context = this;

        // The loader is set up before initRecycler because the adapter takes it in its
        // constructor.
        initImageLoader();
        initToolbar();
        initRecycler();

        if (AppUtils.isNetworkAvailable(context)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            new LoadAppsTask().execute();

        } else {
            Toast.makeText(context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
        }

    }

    private void initToolbar() {
        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("Apps Suggestion");
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setVisibility(View.GONE);
    }

    private void initRecycler(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out 300 extra pixels beyond the visible area, so
                // rows just off screen are ready before scrolling reaches them.
                return 300;
            }
        });

        adapter = new GlobalMenuAdapter(context, imageLoader);
        recyclerView.setAdapter(adapter);
    }


    public class LoadAppsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on the main thread before loading; if reading the package name throws, a fixed
         * fallback name is stored instead.
         */
        @Override
        protected void onPreExecute() {

            try {
                AppConfig.packageName = context.getPackageName();
            } catch (Exception e) {
                AppConfig.packageName = "com.example.sampleapp";
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {

            AppConfig.appNames = new AppListLoader().load();
            // A fresh list each run, so a repeated load does not add duplicates.
            apps = new ArrayList<>();

            // A null list means the load failed; the task returns false and the adapter is left
            // untouched.
            if (AppConfig.appNames == null)
                return false;

            // each entry is "packageName,appName"; installed apps are skipped
            for (int i = 0; i < AppConfig.appNames.length; i++) {
                // Each entry needs at least one comma, since tokens[1] is read as the app name.
                String[] tokens = AppConfig.appNames[i].split(",");
                if(!isAppInstalled(tokens[0]))
                    apps.add(new MenuItem2(tokens[1], tokens[0], i));
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            onAppsLoaded(success);
        }

        /**
         * The dialog is dismissed whatever the outcome; when loading failed or every suggested app
         * is installed, no items are set and no message is shown.
         */
        protected void onAppsLoaded(Boolean success) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (success && apps.size() > 0) {
                adapter.setItems(apps);
            }



        }
    }


    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Any exception from getPackageInfo, usually NameNotFoundException, counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {

        boolean installed = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    @Override
    public void onBackPressed() {
        onDestroy();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The loader is the shared instance, so clearing its memory and disk caches here also
        // drops images cached for other screens.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }

    private void initImageLoader(){

        // Same settings as the other screens: weak memory cache, disk caching, RGB_565 bitmaps and
        // a 400 ms fade-in.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build()
                ).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

}

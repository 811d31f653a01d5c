/*
 * Shows a pager of themes that can be downloaded and saves a chosen theme image to external
 * storage. When online, onCreate empties the static themes list, loadThemes fills it from the
 * Firebase "themes" node, and setupViewPager then builds a ThemePagerAdapter; when offline, the
 * pager is built at once. downloadTheme starts a ThemeDownloadTask, which gets the url from
 * themePath, copies the file into the app's Themes folder behind a progress dialog and, on
 * success, sends a local "refreshadapter" broadcast carrying the card's row. Because themes is
 * shared static state, themePath can only find names already loaded into it.
 */
package com.weltaza.video.images.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.ThemePagerAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.model.OptionRecord;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GiftThemeListActivity extends AppCompatActivity {
    Context context;

    ImageLoader imageLoader;
    Toolbar toolbar;
    ImageButton backButton;
    ThemePagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Passed to ThemePagerAdapter as its page count each time setupViewPager builds the adapter.
     */
    int pageCount = 1;
    /**
     * Shown while the theme list loads; onDataChange and onCancelled dismiss it only if it exists
     * and is still showing.
     */
    ProgressDialog loadingDialog;
    // 0: theme url from the database, 1: fixed theme host
    int downloadMode = 0;
    /**
     * Static so other classes can read the list. onCreate replaces it with a new empty list on
     * each online start.
     */
    public static ArrayList<OptionRecord> themes;
    /**
     * Replaced with a new empty list on each online start, alongside themes.
     */
    public static ArrayList<String> paths;
    View.OnClickListener backClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GiftThemeListActivity.this.onBackPressed();
        }
    });

    /**
     * Downloads one theme image off the main thread. onPreExecute shows the dialog, download runs
     * in the background, updateProgress moves the bar, and handleResult closes the dialog and
     * either broadcasts or shows an error toast.
     */
    class ThemeDownloadTask extends AsyncTask {
        ProgressDialog progressDialog = null;
        String themeName;
        int themeCategory;

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask signature hands over Object arrays; this forwards them to the
            // typed download method.
            return download((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // download returns a Boolean, so the cast holds for every result.
            ThemeDownloadTask.this.handleResult((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            ThemeDownloadTask.this.updateProgress((Integer[]) values);
        }

        /**
         * The name is lowercased here and becomes the file name; it also picks the theme's url.
         * The category is the card's row, sent back in the broadcast.
         */
        public ThemeDownloadTask(String themeName, int themeCategory) {
            this.themeName = themeName.toLowerCase();
            this.themeCategory = themeCategory;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(GiftThemeListActivity.this.context);
            this.progressDialog.setMessage("Downloading Themes..");
            // A horizontal bar, which can show the percentages sent by publishProgress.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        /**
         * Returns true only when the whole stream was copied to targetPath; any exception while
         * connecting, reading or writing returns false.
         */
        protected Boolean download(Void... voids) {
            String sourceUrl = "";
            // The folder is under external storage, in the app-folder-name resource, then
            // "Themes", and each theme is saved there as its lowercased name plus ".png".
            String themesFolder = (Environment.getExternalStorageDirectory().getPath() + "/" + GiftThemeListActivity.this.context.getResources().getString(R.string.app_folder_name)) + "/Themes";
            File file;
            String targetPath = null;
            // Both mode 0 branches build the same url and path; the first one also creates the
            // folder and its ".nomedia" file when the folder is missing.
            switch (GiftThemeListActivity.this.downloadMode) {
                case 0:
                    file = new File(themesFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                        try {
                            // A ".nomedia" file keeps Android media scanners from listing the
                            // theme images in galleries. A failure to create it is ignored, and
                            // the download still goes ahead.
                            new File(themesFolder, ".nomedia").createNewFile();
                        } catch (IOException e) {
                        }
                        // themePath returns null when no loaded record has this key; new URL(null)
                        // then throws, and download returns false.
                        sourceUrl = GiftThemeListActivity.themePath(this.themeName);
                        targetPath = themesFolder + "/" + this.themeName + ".png";
                        break;
                    }
                    sourceUrl = GiftThemeListActivity.themePath(this.themeName);
                    targetPath = themesFolder + "/" + this.themeName + ".png";
                    break;
                case 1:
                    // In mode 1 the url comes from a fixed host, and any "thumb_" text is removed
                    // from the name both in the url and in the saved file name.
                    sourceUrl = "http://themes.example/vm/anniversarythemes/" + this.themeName.replace("thumb_", "") + ".png";
                    targetPath = themesFolder + "/" + this.themeName.replace("thumb_", "") + ".png";
                    break;
            }
            try {
                // The connection is opened only to read the content length, and the bytes are read
                // through a second stream from url.openStream().
                URL url = new URL(sourceUrl);
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                int contentLength = openConnection.getContentLength();
                InputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                OutputStream fileOutputStream = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                long totalRead = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    totalRead += read;
                    // The percentage is the bytes read so far divided by the reported length. For
                    // example, with a length of 2048, the first 1024-byte read gives 100*1024/2048
                    // = 50.
                    publishProgress(new Integer[]{(int) ((100 * totalRead) / contentLength)});
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void updateProgress(Integer... progress) {
            if (this.progressDialog != null) {
                this.progressDialog.setProgress(progress[0]);
            }
        }

        protected void handleResult(Boolean result) {
            // Calls AsyncTask's own onPostExecute, which has an empty body in the framework.
            super.onPostExecute(result);
            if (result) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                if (GiftThemeListActivity.this.downloadMode < 1) {
                }
                // Resets to the url-from-database mode so the next download starts from the
                // default.
                GiftThemeListActivity.this.downloadMode = 0;
                // Listeners registered for the action "refreshadapter" receive the card row in the
                // "pos" extra, so they can redraw that row with the downloaded theme.
                Intent intent = new Intent("refreshadapter");
                intent.putExtra("pos", this.themeCategory);
                LocalBroadcastManager.getInstance(GiftThemeListActivity.this.context).sendBroadcast(intent);
                return;
            }
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Toast.makeText(GiftThemeListActivity.this.context, "File Download Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show over the lock screen and ignore cheek presses; onDestroy clears
        // both flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        setContentView(R.layout.activity_gifttheme_list);
        this.context = this;
        // The field is always null on a fresh instance, so initImageLoader runs on every create.
        if (this.imageLoader == null) {
            initImageLoader();
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        initBackButton();
        // Without a network the pager is still set up, but with whatever themes already holds.
        // The theme list is not reloaded.
        if (AppUtils.isNetworkAvailable(this.context)) {
            this.loadingDialog = new ProgressDialog(this.context);
            this.loadingDialog.setMessage("Loading...");
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
            paths = new ArrayList<>();
            themes = new ArrayList<>();
            // loadThemes builds the pager from its callback, so setupViewPager is not called here
            // on the online path.
            loadThemes();
            return;
        }
        setupViewPager();
        Toast.makeText(this.context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole "themes" node. Each child becomes one record: name goes to the key, thumburl
     * to thumbUrl, and url to the download path. Every record starts disabled with a count of 0.
     */
    public void loadThemes() {
        // addValueEventListener keeps listening after the first read, so each later change to the
        // node runs onDataChange again, which appends every child to themes once more and builds a
        // new pager.
        FirebaseDatabase.getInstance().getReference("themes").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!(GiftThemeListActivity.this.loadingDialog == null || !GiftThemeListActivity.this.loadingDialog.isShowing() || GiftThemeListActivity.this.loadingDialog == null)) {
                    GiftThemeListActivity.this.loadingDialog.dismiss();
                }
                // Each value goes through String.valueOf, so a missing child is stored as the text
                // "null" and not as a null reference.
                for (DataSnapshot themeSnapshot : dataSnapshot.getChildren()) {
                    OptionRecord opt = new OptionRecord();
                    opt.setKey(String.valueOf(themeSnapshot.child("name").getValue()));
                    opt.setThumbUrl(String.valueOf(themeSnapshot.child("thumburl").getValue()));
                    opt.setPath(String.valueOf(themeSnapshot.child("url").getValue()));
                    opt.setEnabled(false);
                    opt.setCount(0);
                    GiftThemeListActivity.themes.add(opt);
                }
                // The pager is built only after themes is filled, so its pages can read the loaded
                // records.
                GiftThemeListActivity.this.setupViewPager();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read a warning is logged, the loading dialog closes and the pager is
                // set up with no themes.
                Log.w("ThemesFromFirebase", "Failed to read value.", databaseError.toException());
                if (GiftThemeListActivity.this.loadingDialog != null && GiftThemeListActivity.this.loadingDialog.isShowing()) {
                    GiftThemeListActivity.this.loadingDialog.dismiss();
                }
                GiftThemeListActivity.this.setupViewPager();
            }
        });
    }

    private void initBackButton() {
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(this.backClickListener);
    }

    private void setupViewPager() {
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A new adapter is created on each call, and it replaces whatever the pager was showing.
        this.pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), this.pageCount, this.context, this.imageLoader);
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        // Both caches are emptied and the reference is dropped when the screen is destroyed, so
        // images do not outlive it through this activity.
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
            this.imageLoader = null;
        }
    }

    private void initImageLoader() {
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps. RGB_565 uses 2 bytes
        // per pixel and drops alpha, and images fade in over 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    /**
     * The download url of the theme with this key. The position given to downloadTheme is the
     * row of the tapped card in its page, not an index into themes.
     */
    static String themePath(String key) {
        // A linear search in list order: the first record whose key matches, ignoring case, wins,
        // so duplicate keys resolve to the earlier one.
        for (OptionRecord record : themes) {
            if (record.getKey().equalsIgnoreCase(key)) {
                return record.getPath();
            }
        }
        return null;
    }

    /**
     * Without a network no task starts, and only a toast is shown.
     */
    public void downloadTheme(String themeName, int themeCategory) {
        if (AppUtils.isNetworkAvailable(this.context)) {
            // Forces mode 0, so the url is looked up in the loaded themes through themePath.
            this.downloadMode = 0;
            new ThemeDownloadTask(themeName, themeCategory).execute(new Void[0]);
            return;
        }
        Toast.makeText(this.context, "Please Connect to Internet...", Toast.LENGTH_SHORT).show();
    }
}

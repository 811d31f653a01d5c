/*
 * Home screen activity that sets up the app's working folders and launches each feature. onCreate
 * does work only when external-storage write permission is already granted: it loads the FFmpeg
 * binary, builds the toolbar menu, image loader, create button and view pager, deletes leftover
 * images and temp files, then copies bundled music and theme assets on a background thread.
 * onResume empties the shared AppUtils selection lists and resets the PreferenceManager counters,
 * so each return to this screen starts a new selection. Button taps log an analytics event and
 * open another screen. The image gallery's category JSON is fetched once and then reused.
 */
package com.weltaza.video.images.tovideo.imagealbumselection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.birthdayimages.CategoryItem;
import com.weltaza.video.birthdayimages.GalleryActivity;
import com.weltaza.video.cards.CardActivity;
import com.weltaza.video.images.menu.DrawerActivity;
import com.weltaza.video.images.menu.GlobalMenuView;
import com.weltaza.video.images.tovideo.activity.AlbumListActivity;
import com.weltaza.video.images.tovideo.activity.GiftAppsListActivity;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.pager.VideoPagerAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.images.tovideo.utils.SquareWidthSetter;
import com.weltaza.video.messages.MessageMainActivity;
import com.weltaza.video.nameoncake.ui.CakeEditor;
import com.weltaza.video.util.HttpFetcher;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends DrawerActivity implements
        View.OnClickListener, GlobalMenuView.GlobalMenuHeaderListener {

    /**
     * Static handle to the most recently created MainActivity, set in onCreate;
     * LoadCategoriesTask, shareVideo and the pager adapter all use it as their Context.
     */
    static Context appContext;
    VideoPagerAdapter pagerAdapter;
    ImageLoader imageLoader;
    /**
     * Passed to VideoPagerAdapter as its default tab; the pager itself is still opened at item 0
     * in initViewPager.
     */
    int defaultTab = 1;
    /**
     * Root app folder on external storage. onResume rebuilds it, and because the helpers can run
     * before that, each one fills it in when it is still null.
     */
    String appFolderPath = null;
    ViewPager viewPager;
    ImageButton createButton;
    Toolbar toolbar;
    /**
     * Raw category response. Together with categories and moreApps it forms the cache that onClick
     * checks before fetching again.
     */
    String imagesJson;
    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries. It
     * stops at the first child that fails and returns false, leaving the remaining children in
     * place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean result = true;
        if (fileOrDirectory.isDirectory()) {
            for (String name : fileOrDirectory.list()) {
                result = deleteRecursive(new File(fileOrDirectory, name));
                if (!result) {
                    return false;
                }
            }
        }

        return fileOrDirectory.delete();
    }

    /**
     * Used only from LoadCategoriesTask.doInBackground, so the network call runs off the main
     * thread.
     */
    HttpFetcher httpRequester = new HttpFetcher();

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both lists are assigned in LoadCategoriesTask.onPostExecute and sent to GalleryActivity as
     * the "categories" and "moreapps" parcelable extras.
     */
    ArrayList<CategoryItem> categories;
    ArrayList<Object> moreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_view);
        appContext = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Subscribes to the "global" messaging topic on every creation, whether or not storage
        // permission is granted.
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        // When permission is missing, checkStoragePermission starts the request and everything
        // below is skipped. onRequestPermissionsResult then restarts the activity once the user
        // grants it.
        if (checkStoragePermission()) {
            try {
                // Runs first: if it throws FFmpegNotSupportedException, the rest of this block is
                // skipped, including the toolbar, pager, cleanup and asset copy.
                initFFmpeg();

                toolbar = (Toolbar) findViewById(R.id.maintoolbar);
                // Returns true for every item, so any menu click counts as handled, even ids that
                // no case matches.
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_tellasfriend:
                                // Any exception while building or starting the share chooser is
                                // swallowed, so the tap simply does nothing.
                                try {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Birthday Video Maker App");
                                    String shareMessage = "Create Birthday Video with Effects and stickers- https://play.google.com/store/apps/details?id=" + getPackageName();

                                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(Intent.createChooser(sendIntent, "Share Application"));
                                } catch (Exception e) {
                                }
                                break;
                            case R.id.action_gifttheme:
                                startActivity(new Intent(MainActivity.this, GiftThemeListActivity.class));
                                break;


                        }
                        return true;
                    }
                });

                toolbar.inflateMenu(R.menu.select_album);

                // The square width is derived only while the stored value is 0. It comes from the
                // theme's actionBarSize in pixels, or -1 if the attribute cannot be resolved. If
                // the action bar resolves to 168 px, applySquareWidth receives 168.
                if (PreferenceManager.getSquareWidth() == 0) {
                    TypedArray styledAttributes = appContext.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                    int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
                    SquareWidthSetter.applySquareWidth(actionBarSize);
                }

                // Must run before initViewPager, which hands imageLoader to VideoPagerAdapter.
                initImageLoader();
                initCreateButton();
                initViewPager();
                // deleteJpgFiles also fills appFolderPath and creates the app folder if it is
                // missing. That folder has to exist before CopyAssetsTask writes its music and
                // Themes subfolders.
                deleteJpgFiles();

                deleteImageFiles();
                // Cleanup sequence: .jpg/.png files in the app folder root, then the
                // FolderConstants subtree, then the top-level temp folder.
                deleteAppSubfolder();
                clearTempFolder();
                // Asset copying is file I/O, so it runs on an AsyncTask rather than blocking
                // onCreate.
                CopyAssetsTask copyTask = new CopyAssetsTask();
                copyTask.execute();


            } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume from the external storage root plus the app_folder_name
        // string.
        appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name);
        // Every resume discards the previous selection state: albums, images, edit packs, cloud
        // items and selected paths. The counters, index, crop index and music flag are reset
        // below, so a later album pick starts from zero.
        AppUtils.progress = 0;
        if(AppUtils.albums.size()>0)
        {
            AppUtils.albums.clear();
        }

        if(AppUtils.imageItems.size()>0)
        {
            AppUtils.imageItems.clear();
        }

        if(AppUtils.editPackItems.size()>0)
        {
            AppUtils.editPackItems.clear();
        }

        if(AppUtils.imageList.size()>0)
        {
            AppUtils.imageList.clear();
        }

        if(AppUtils.instagramItems.size()>0)
        {
            AppUtils.instagramItems.clear();
        }

        if(AppUtils.dropboxItems.size()>0)
        {
            AppUtils.dropboxItems.clear();
        }

        if(AppUtils.selectedPaths.size()>0)
        {
            AppUtils.selectedPaths.clear();
        }

        if(AppUtils.dropboxFiles.size()>0)
        {
            AppUtils.dropboxFiles.clear();
        }

        PreferenceManager.setCounter(0);
        PreferenceManager.setIndexId(0);
        PreferenceManager.setCropIndex(0);
        PreferenceManager.setMusicEnabled(false);

    }

    private void initCreateButton() {
        createButton = (ImageButton) findViewById(R.id.ivBtnCreate);
        createButton.setOnClickListener(openAlbumClickListener);

        // A "createmore" extra of 1 opens the album picker as soon as the screen is built. A
        // missing extra defaults to 0 and does nothing.
        if (getIntent() != null) {
            if (getIntent().getIntExtra("createmore", 0) == 1) {
                openAlbumPickerFromCorner();
            }
        }
    }

    /**
     * Uses the full screen size as the animation origin, which is the bottom-right corner; a
     * 1080x1920 screen passes {1080, 1920}. overridePendingTransition(0, 0) turns off the system
     * transition for this launch.
     */
    void openAlbumPickerFromCorner() {
        int[] animationBounds = new int[2];
        animationBounds[0] = AppUtils.getScreenWidth();
        animationBounds[1] = AppUtils.getScreenHeight();
        AlbumListActivity.start(new int[]{animationBounds[0], animationBounds[1]}, this, 0);
        overridePendingTransition(0, 0);
    }

    View.OnClickListener giftAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, GiftAppsListActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener openAlbumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAlbumPicker();
        }
    };

    /**
     * The adapter is built with the activity's fragment manager and the already initialized
     * imageLoader.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), defaultTab, appContext, imageLoader);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Empties the temp folder before each pick. getLocationOnScreen fills in the button's top-left
     * corner; only x is shifted to the button's horizontal centre. A button at x=900 with width
     * 120 gives an origin of (960, top edge).
     */
    private void openAlbumPicker() {
        clearTempFolder();
        int[] animationBounds = new int[2];
        createButton.getLocationOnScreen(animationBounds);
        animationBounds[0] = animationBounds[0] + createButton.getWidth() / 2;
        AlbumListActivity.start(animationBounds, this, 0);
        overridePendingTransition(0, 0);
    }


    /**
     * Shows a progress dialog, fetches the category JSON in the background, and parses it on the
     * main thread. It then opens GalleryActivity after a 100 ms delay. The parsed results stay in
     * the activity fields, so onClick can reuse them later.
     */
    private class LoadCategoriesTask extends AsyncTask<Void,Void,Void> {

        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is built on appContext, which is this activity, so it can attach to its
            // window.
            progressDialog = new ProgressDialog(MainActivity.appContext);
            progressDialog.setMessage("Getting Images....");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            imagesJson = httpRequester.fetch("https://api.example/services/getBirthdayCategory.php");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A fresh list is assigned even if parsing fails. A parse error partway through keeps
            // only the items added before it.
            categories = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(imagesJson);
                JSONArray categoryArray = jsonObject.getJSONArray("category");

                for (int i = 0; i < categoryArray.length(); i++) {
                    // The category whose cate_id is "25000" is skipped (case-insensitive compare).
                    // A missing key makes getString throw, which ends the loop through the catch
                    // below.
                    if (!categoryArray.getJSONObject(i).getString("cate_id").equalsIgnoreCase("25000")) {
                        CategoryItem categoryItem = new CategoryItem(categoryArray.getJSONObject(i).getString("cate_id"), categoryArray.getJSONObject(i).getString("catename"), categoryArray.getJSONObject(i).getString("imgUrl"));
                        categories.add(categoryItem);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            moreApps = new ArrayList<>();
            try {
                // The response is parsed again as a JSONObject before the delayed launch is
                // posted. A response that is not a JSON object throws here, so GalleryActivity is
                // opened only for a parseable response.
                JSONObject jsonObject = new JSONObject(imagesJson);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(appContext, GalleryActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("categories", categories);
                        b.putParcelableArrayList("moreapps", (ArrayList) moreApps);
                        intent.putExtra("imageslist", imagesJson);
                        intent.putExtras(b);
                        appContext.startActivity(intent);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnOpenImages:
                // After any completed LoadCategoriesTask, categories and moreApps are non-null.
                // imagesJson stays null only if the fetch returned null. Once all three are set,
                // later taps skip the network and reuse them.
                if (categories == null || moreApps == null || imagesJson == null) {
                    LoadCategoriesTask categoriesTask = new LoadCategoriesTask();
                    categoriesTask.execute();
                } else {
                    // Uses the same 100 ms delay and the same extras as the task path, so
                    // GalleryActivity receives identical input either way.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                            Bundle b = new Bundle();
                            b.putParcelableArrayList("categories", categories);
                            b.putParcelableArrayList("moreapps", (ArrayList) moreApps);
                            intent.putExtra("imageslist", imagesJson);
                            intent.putExtras(b);
                            startActivity(intent);

                        }
                    }, 100);
                }
                break;

            case R.id.btnOpenMessages:
                // Each feature button logs SELECT_CONTENT with matching item id and name and
                // content type "openicon" before launching its screen.
                Bundle param1 = new Bundle();
                param1.putString(FirebaseAnalytics.Param.ITEM_ID, "open_messages");
                param1.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_messages");
                param1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "openicon");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param1);

                Intent intents = new Intent(getApplicationContext(),MessageMainActivity.class);
                // MessageMainActivity receives cate_id as the int 5.
                intents.putExtra("cate_id", 5);
                startActivity(intents);
                break;

            case R.id.btnOpenCreateCard:
                Bundle param0 = new Bundle();
                param0.putString(FirebaseAnalytics.Param.ITEM_ID, "open_createcard");
                param0.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_createcard");
                param0.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "openicon");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param0);

                Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                startActivity(intent);
                break;

            case R.id.btnOpenPhotoFrames:
                Bundle param = new Bundle();
                param.putString(FirebaseAnalytics.Param.ITEM_ID, "open_photoframes");
                param.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_photoframes");
                param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "openicon");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);

                // Opens the crop library's picker activity with guidelines on; its result is
                // returned to this activity's onActivityResult.
                com.theartofdev.edmodo.cropper.CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                break;

            case R.id.btnOpenCakeEditor:
                Bundle param2 = new Bundle();
                param2.putString(FirebaseAnalytics.Param.ITEM_ID, "open_cakeeditor");
                param2.putString(FirebaseAnalytics.Param.ITEM_NAME, "open_cakeeditor");
                param2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "openicon");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param2);

                Intent cakeIntent = new Intent(getApplicationContext(), CakeEditor.class);
                startActivity(cakeIntent);
                break;

        }
    }


    /**
     * Runs on the CopyAssetsTask thread. When ensureMusicFolder reports the folder as ready,
     * nothing is copied. Otherwise every entry listed under the "music" asset directory is copied
     * into <app folder>/music.
     */
    private void copyMusicAssets() {
        if (!ensureMusicFolder()) {
            if (appFolderPath == null)
                appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name);
            String appMusicFolder = appFolderPath + "/music";
            String[] files = null;
            try {
                files = this.getAssets().list("music");
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String filename : files) {
                copyAsset(filename, appMusicFolder);
            }
        }
    }

    /**
     * The asset stream is opened before the existence check, so an existing target returns early
     * and the finally block closes that input. Data is copied in 1 KB chunks. Both streams are
     * nulled after a normal close so finally does not close them again. An IOException is
     * swallowed, and finally closes whatever is still open.
     */
    private void copyAsset(String assetName, String folderPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("music/" + assetName);
            File outFile = new File(folderPath + "/" + assetName);
            if (outFile.exists())
                return;
            out = new FileOutputStream(folderPath + "/" + assetName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            in = null;
            out = null;
        } catch (IOException e) {

        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs only when ensureThemesFolder returns false. That happens either when the folder was
     * just created, or when it exists but is empty, in which case .nomedia is missing and is
     * created here. Each entry under the "themes" asset directory is then copied into <app
     * folder>/Themes.
     */
    private void copyThemeAssets() {
        if (!ensureThemesFolder()) {
            if (appFolderPath == null)
                appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name);
            String themeFolderPath = appFolderPath + "/Themes";
            File file = new File(new File(themeFolderPath), ".nomedia");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            String[] files = null;
            try {
                files = this.getAssets().list("themes");
            } catch (IOException e) {
                e.printStackTrace();
            }
            for (String filename : files) {
                copyThemeAsset(filename, themeFolderPath);
            }
        }
    }

    /**
     * Same copy as copyAsset, but reads from the "themes" asset directory. Existing target files
     * are likewise left untouched.
     */
    private void copyThemeAsset(String assetName, String folderPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getAssets().open("themes/" + assetName);
            File outFile = new File(folderPath + "/" + assetName);
            if (outFile.exists())
                return;
            out = new FileOutputStream(folderPath + "/" + assetName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            in = null;
            out = null;
        } catch (IOException e) {

        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A missing folder is created with a .nomedia file and reported as false, so the caller
     * copies. An existing folder reports true only when it lists exactly 2 entries. For example,
     * .nomedia plus one track gives 2, so the copy is skipped; .nomedia alone gives 1, so the copy
     * runs.
     */
    private Boolean ensureMusicFolder() {
        if (appFolderPath == null)
            appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name);
        Boolean result = false;
        File f = new File(appFolderPath + "/music");
        if (!f.exists()) {
            f.mkdirs();
            try {
                new File(f, ".nomedia").createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            if (f.list().length == 2)
                result = true;
        }
        return result;
    }

    /**
     * Unlike the music check, any entry counts here. A Themes folder holding only .nomedia returns
     * true, and the copy is skipped.
     */
    private Boolean ensureThemesFolder() {
        if (appFolderPath == null)
            appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name);
        Boolean result = false;
        File f = new File(appFolderPath + "/Themes");
        if (!f.exists()) {
            f.mkdirs();
            try {
                new File(f, ".nomedia").createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            if (f.list().length > 0)
                result = true;
        }
        return result;
    }

    /**
     * FolderConstants.folderPath is appended with no separator, so the path depends on the
     * constant supplying its own. deleteRecursive's result is ignored.
     */
    private void deleteAppSubfolder() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name) + FolderConstants.folderPath);
        deleteRecursive(folder);
    }

    /**
     * Deletes only the direct children of <external storage>/temp. A non-empty subdirectory cannot
     * be deleted by File.delete, and in that case deleting the temp folder fails as well. Called
     * from onCreate and before every album pick.
     */
    private void clearTempFolder() {
        File tempFolder = new File(Environment.getExternalStorageDirectory() + "/temp");
        if (tempFolder.exists()) {
            File[] tempFiles = tempFolder.listFiles();
            if (tempFiles != null) {
                for (File f : tempFiles) {
                    f.delete();
                }
            }
            tempFolder.delete();
        }
    }

    /**
     * Only files directly in the app folder are checked; subfolders such as music and Themes are
     * untouched. The suffix match is case-sensitive, so ".JPG" survives.
     */
    private void deleteImageFiles() {
        File appFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name));
        if (appFolder.exists()) {
            File[] appFiles = appFolder.listFiles();
            if (appFiles != null) {
                for (File f : appFiles) {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png"))
                        f.delete();
                }
            }

        }
    }

    /**
     * Creates the app folder when it is missing; otherwise deletes top-level ".jpg" files. It also
     * fills appFolderPath when it is null, since onCreate calls this before onResume has set it.
     */
    private void deleteJpgFiles() {
        if (appFolderPath == null)
            appFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + MainActivity.this.getResources().getString(R.string.app_folder_name);
        File appFolder = new File(appFolderPath);
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        } else if (appFolder.exists()) {
            File[] appFiles = appFolder.listFiles();
            if (appFiles != null) {
                for (File f : appFiles) {
                    if (f.getName().endsWith(".jpg"))
                        f.delete();
                }
            }
        }
    }

    /**
     * Copies music, then themes, one after the other on a single background thread. The Boolean
     * result is not used by onPostExecute.
     */
    private class CopyAssetsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            copyMusicAssets();
            copyThemeAssets();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {

        // Clears the lock-screen and cheek-press window flags and destroys the ad view if one
        // exists, then calls the superclass.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen as a new task and finishes this activity. Back
        // therefore never returns to an earlier screen in this task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Configures the shared ImageLoader singleton. RGB_565 uses 2 bytes per pixel instead of
     * ARGB_8888's 4, halving bitmap memory. The weak memory cache lets the garbage collector
     * reclaim cached bitmaps. Images fade in over 400 ms and are cached both in memory and on
     * disk.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400)).build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Public entry point so other components can reopen the album picker with the bottom-right
     * corner as its origin.
     */
    public void reopenAlbumPicker() {
        openAlbumPickerFromCorner();
    }

    private com.facebook.ads.AdView adView;

    String videoPath;

    /**
     * Wraps the file in a FileProvider content URI with the authority "<package name>.provider",
     * which has to match the provider declared in the manifest. The chooser is started with
     * request code 98, which onActivityResult checks for.
     */
    public void shareVideo(String video) {
        videoPath = video;
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri videoUri = FileProvider.getUriForFile(MainActivity.appContext, appContext.getApplicationContext().getPackageName() + ".provider", new File(videoPath));

        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivityForResult(Intent.createChooser(share, "Share Video"), 98);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only request code 98 is handled: RESULT_OK shows a toast, and any other result code is
        // just logged.
        switch (requestCode) {
            case 98:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(MainActivity.appContext, "Share Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("Share", "Unsccessfully ");
                }
                break;
        }
    }

    /**
     * On API 23 and later, a missing permission starts a request with code 185 and returns false
     * while the dialog is showing. Below API 23, permissions are granted at install time, so it
     * returns true.
     */
    public boolean checkStoragePermission() {
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        185);
            } else {
                hasPermission = true;
            }
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 185: {
                // An empty grantResults array, as when the request is cancelled, is treated as a
                // denial. On grant, this instance finishes and a new MainActivity starts, so
                // onCreate runs again with the permission in place.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    MainActivity.this.finish();
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    MainActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, "permission denied", Toast.LENGTH_SHORT).show();
                    MainActivity.this.finish();
                }
                break;
            }
        }

    }

    /**
     * loadBinary works asynchronously and every callback is empty, so a load failure goes
     * unnoticed here. Only FFmpegNotSupportedException is thrown synchronously, and onCreate
     * catches it.
     */
    private void initFFmpeg() throws com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException {
        com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this);
        ffmpeg.loadBinary(new com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onStart() {
            }
        });

    }

    @Override
    public void onGlobalMenuHeaderClick(View v) {
        // drawerLayout comes from DrawerActivity; tapping the menu header just closes the
        // start-side drawer.
        drawerLayout.closeDrawer(Gravity.START);
    }

}

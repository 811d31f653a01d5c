/*
 * Shows a one-column list of greeting images for a category fetched from a web service, and lets
 * the user save or share any of them. LoadImagesTask fetches JSON in the background,
 * parseImageList turns it into URL strings in images, and ImageAdapter binds each URL to a row
 * with save, share and WhatsApp buttons. A button press stores the row index in selectedIndex,
 * then DownloadImageTask runs downloadImage, which leaves the written file in savedFile. Its
 * onPostExecute then either shows the saved path or passes the file to shareFile. For the two
 * share buttons, a loaded interstitial is shown first, and its close callback starts the download.
 */
package com.weltaza.video.birthdayimages;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.util.HttpFetcher;
import com.weltaza.video.util.PrefsHelper;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several fields here are shared state between the click handlers, the ad callback and the two
 * background tasks, so they must be set before a task is started.
 */
public class DetailImageGallery extends AppCompatActivity {

    RecyclerView imageRecycler;
    ImageAdapter imageAdapter;


    Context appContext;
    Activity activity;

    /**
     * Holds the image URL strings from parseImageList. The adapter shows them, and
     * DownloadImageTask reads the entry at selectedIndex.
     */
    ArrayList<Object> images = new ArrayList<>();

    /**
     * Defaults used when the launching intent has no cate_id or cate_name extra. The id is
     * appended to the fetch URL, and the name becomes the toolbar title.
     */
    String categoryId = "friend";
    String categoryName = "Gallery";

    /**
     * Written by LoadImagesTask.doInBackground on the worker thread and read afterwards in its
     * onPostExecute on the UI thread.
     */
    String jsonResponse = null;

    /**
     * Set by downloadImage before the transfer starts and read in DownloadImageTask.onPostExecute
     * to show or share the file; null when no folder could be made or the transfer failed.
     */
    File savedFile = null;

    // 1 when the downloaded image is only saved and not shared afterwards
    int saveMode = 0;
    /**
     * Set from getAdapterPosition by each row button. It is read later, when
     * DownloadImageTask.doInBackground runs, not at the moment of the tap.
     */
    int selectedIndex = 0;
    /**
     * Set to 0 by the share button and to 1 by the WhatsApp button.
     */
    int actionType = 0;

    boolean paused = false;

    private AdView adView;

    /**
     * Created in onCreate and rebuilt on every onResume while ads are not unlocked. It stays null
     * when they are unlocked, so the row buttons then download at once.
     */
    private com.google.android.gms.ads.doubleclick.PublisherInterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A span count of 1 makes the grid a single column, so each image row takes the full
        // width.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_imgGallery);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setItemViewCacheSize(10);
        imageRecycler.setDrawingCacheEnabled(true);
        imageRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        imageRecycler.setLayoutManager(layoutManager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        appContext = getApplicationContext();

        // The extras are read before the task starts because doInBackground builds its URL from
        // categoryId. Any exception here is swallowed, leaving the defaults and possibly no fetch.
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("cate_id")) {
                categoryId = intent.getExtras().getString("cate_id");
            }
            if (intent.hasExtra("cate_name")) {
                categoryName = intent.getExtras().getString("cate_name");
            }

            getSupportActionBar().setTitle(categoryName);
            LoadImagesTask imagesTask = new LoadImagesTask();
            imagesTask.execute();
        } catch (Exception e) {
        }
        try {
            PrefsHelper helper = new PrefsHelper(this);
            adView = (AdView) findViewById(R.id.adView_2);
            // A stored true for unlockedad hides the banner and skips creating the interstitial.
            // False, the default, loads both.
            if (!helper.getBooleanPref("unlockedad", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                interstitialAd = new com.google.android.gms.ads.doubleclick.PublisherInterstitialAd(this);
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.setAdListener(new AdCallback());
                loadAd();


            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] permissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE};

        // Runtime permissions apply above Lollipop MR1, that is, from API 23 on. Only the storage
        // write permission is checked, and request code 1234 is the one onRequestPermissionsResult
        // reacts to.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 1234);
                } catch (Exception e) {
                    // This fallback uses request code 1, which onRequestPermissionsResult does not
                    // handle, so no toast follows a denial made through it.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, 1);
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        try {
            PrefsHelper helper = new PrefsHelper(this);
            if (!helper.getBooleanPref("unlockedad", false)) {
                // onResume also runs right after onCreate, so on first start the interstitial
                // built there is replaced by this new one, which is then loaded again.
                interstitialAd = new com.google.android.gms.ads.doubleclick.PublisherInterstitialAd(
                        this);
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

                interstitialAd.setAdListener(new AdCallback());

                loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        if (requestCode == 1234) {
            // Only the first result is checked, which is the storage write permission because it
            // is first in the requested array. Granting does nothing further, while refusing shows
            // a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getApplicationContext(), "Permission required to access this future", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shares a local file through the system chooser. On API 24 and later it wraps the file in a
     * FileProvider content URI with authority package name plus ".provider"; earlier versions get
     * a file URI. The MIME type comes from the extension, tested as pdf, video, image, then audio.
     * A path matching none of them starts nothing. Files from downloadImage end in .jpg and take
     * the image branch.
     */
    public static void shareFile(String path, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse(path));
        Uri uri = null;
        final File dir = new File(Uri.parse(path).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", dir);
        } else {
            uri = Uri.fromFile(dir);
        }
        String shareBody = "Download on " + AppUtils.storeUrl;
        if (isPdfFile(path)) {
            shareIntent.setDataAndType(uri, "application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any earlier flags. The read grant lets the receiving app open
                // the content URI from FileProvider.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share PDF using"));
        } else if (isVideoFile(path)) {
            shareIntent.setDataAndType(uri, "video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share video using"));
        } else if (isImageFile(path)) {
            Log.e("TAGGG", "Is Image Path > " + uri);
            shareIntent.setDataAndType(uri, "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share Image using"));
        } else if (isAudioFile(path)) {
            shareIntent.setDataAndType(uri, "audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(Intent.createChooser(shareIntent, "Share Audio using"));
        }
    }

    /**
     * Shows a progress dialog, fetches the category JSON on a worker thread, then builds the
     * adapter on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DetailImageGallery.this);
            progressDialog.setMessage("Getting Images");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpFetcher fetcher = new HttpFetcher();

            // categoryId is concatenated as is, without URL encoding.
            String JsonUrl = "https://greetings.example/services/getImages.php?category=" + categoryId;

            jsonResponse = fetcher.fetch(JsonUrl);

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null or invalid response gives an empty list, because parseImageList catches the
            // failure.
            images = parseImageList(jsonResponse);
            Log.e("MyImageList", String.valueOf(jsonResponse));

            try {
                // Pauses the UI thread for 500 ms before the adapter is attached.
                SystemClock.sleep(500L);
            } catch (Exception ex) {
            }
            // The adapter keeps a reference to the same images list rather than a copy, so later
            // reads through selectedIndex see the rows that are shown.
            imageAdapter = new ImageAdapter(appContext, images);
            imageRecycler.setAdapter(imageAdapter);
        }
    }

    /**
     * Binds image URLs to rows and wires each row's buttons to the download flow.
     */
    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<Object> items = new ArrayList<>();

        /**
         * Holder for the ad layout. onBindViewHolder gives it no content.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            AdViewHolder(View view) {
                super(view);
            }
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView saveText, shareText, whatsAppText;

            public ImageViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imgItem1);
                saveText = (TextView) view.findViewById(R.id.tvSaveImg);
                shareText = (TextView) view.findViewById(R.id.tvShareImg);
                whatsAppText = (TextView) view.findViewById(R.id.txtWhatsAppShare);

                // The share button with a loaded interstitial only shows the ad, and
                // AdCallback.onAdClosed starts the download. Without one it downloads at once.
                // saveMode stays 0, so the result is shared.
                shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null && !v.equals(null)) {
                            actionType = 0;
                            selectedIndex = getAdapterPosition();
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                showAd();
                            } else {
                                new DownloadImageTask(activity).execute();
                            }
                        }
                    }
                });
                // Takes the same path as the share button except for actionType. shareFile does
                // not read actionType, so the general chooser opens either way.
                whatsAppText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionType = 1;
                        selectedIndex = getAdapterPosition();
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            showAd();
                        } else {
                            new DownloadImageTask(activity).execute();
                        }
                    }
                });
                // Saving never shows an ad. saveMode 1 makes onPostExecute show the saved path
                // instead of sharing, and it resets the flag to 0.
                saveText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = getAdapterPosition();
                        if (!v.equals(null)) {
                            saveMode = 1;
                            new DownloadImageTask(activity).execute();
                        }
                    }
                });
            }
        }

        /**
         * Stores the caller's list directly, so getItemCount reflects it as it is when asked.
         */
        public ImageAdapter(Context appContext, ArrayList<Object> items) {
            context = appContext;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses view type 0, so the ad layout branch in onCreateViewHolder is never
            // inflated.
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder holder;

            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_image_gallery_item, parent, false);
                    holder = new ImageViewHolder(view);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_container, parent, false);
                    holder = new AdViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only type 0 is bound. An ad holder would be left as inflated.
            switch (getItemViewType(position)) {
                case 0:
                    ImageViewHolder imageHolder = (ImageViewHolder) holder;
                    String img = items.get(position).toString();
                    Log.e("ImageUrl---", img);

                    // Looks up a bundled drawable named like the item. Picasso then loads the item
                    // as a URL into the same view, showing R.drawable.loading until the image
                    // arrives.
                    int imageResource = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
                    imageHolder.imageView.setImageResource(imageResource);

                    Picasso.with(getApplicationContext()).load(img).placeholder(R.drawable.loading).into(imageHolder.imageView);

                    break;
            }
        }
    }

    public ArrayList<Object> parseImageList(String response) {

        ArrayList<Object> urls = new ArrayList<>();
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                String url = data.getString(i);
                urls.add(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }


    /**
     * Runs on the DownloadImageTask worker thread. The file name is the current time in
     * milliseconds plus .jpg, so 123456789 gives 123456789.jpg, and two downloads in the same
     * millisecond would share a name.
     */
    private void downloadImage(String imageUrl) {

        String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
        savedFile = null;
        // With mounted external storage, the image goes to a birthday folder at its root.
        // Otherwise it goes to a birthday folder inside the app's files directory.
        boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        File saveDir;

        try {
            if (isSDPresent) {

                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                String path = extStorageDirectory;
                File birthdayDir = new File(path + File.separator + "/birthday");
                if (birthdayDir.exists()) {
                    saveDir = birthdayDir;
                    savedFile = new File(extStorageDirectory + File.separator + "/birthday", fileName);
                } else {
                    // mkdirs can fail without throwing, for example when the storage permission
                    // was refused. Checking exists() again makes the method return with savedFile
                    // still null.
                    birthdayDir.mkdirs();
                    if (!birthdayDir.exists())
                        return;
                    else {
                        saveDir = birthdayDir;
                        savedFile = new File(extStorageDirectory + File.separator + "/birthday", fileName);
                    }
                }
            } else {
                // Unlike the external branch, savedFile is set here whether or not mkdir worked. A
                // missing folder makes the FileOutputStream below throw, and that catch clears
                // savedFile.
                String filesDir = activity.getFilesDir().toString();
                String path = filesDir;
                File birthdayDir = new File(path + File.separator + "/birthday");
                if (birthdayDir.exists()) {
                    saveDir = birthdayDir;
                    savedFile = new File(filesDir + File.separator + "/birthday", fileName);
                } else {
                    saveDir = birthdayDir;
                    try {
                        birthdayDir.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    savedFile = new File(filesDir + File.separator + "/birthday", fileName);
                }
            }
            try {
                URL source = null;
                URL url = new URL(imageUrl.trim());

                if (imageUrl.trim().contains(" ")) {
                    source = new URL(imageUrl.trim().replace(" ", "%20"));
                } else {
                    source = url;
                }

                HttpURLConnection connection = (HttpURLConnection) source.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // new File(saveDir, fileName) is the same file as savedFile, so onPostExecute
                // points at what was written here.
                FileOutputStream out = new FileOutputStream(new File(saveDir, fileName));
                InputStream in = connection.getInputStream();
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed transfer leaves no partial file to save or share, and no "Completed".
                savedFile.delete();
                savedFile = null;
                return;
            }
            // runs on the download thread, so the toast has to be posted to the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Completed", Toast.LENGTH_LONG).show();
                }
            });
        } catch (final Exception e) {
            // Catches failures from the folder setup above. savedFile keeps whatever value it had
            // been given before the exception.
            Log.d("Error....", e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.application_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate, and it acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The null check covers the unlocked case, where no interstitial is ever created.
     */
    public void loadAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Called only after the row buttons have checked isLoaded, so the check here repeats that
     * guard for other callers.
     */
    public void showAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only onAdClosed acts. Dismissing the interstitial starts the download that the share or
     * WhatsApp tap deferred, using the selectedIndex set by that tap.
     */
    private class AdCallback extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
            new DownloadImageTask(activity).execute();

        }

        @Override
        public void onAdLeftApplication() {
        }
    }

    /**
     * Takes the activity as its context because it shows a ProgressDialog. It downloads the image
     * at selectedIndex, then saves or shares it according to saveMode.
     */
    private class DownloadImageTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private Context context;

        public DownloadImageTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Downloading.....");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Both images and selectedIndex are read when this runs on the worker thread.
            downloadImage(images.get(selectedIndex).toString());
            // The returned string is not used by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String unused) {
            // savedFile is null if downloadImage returned before choosing a path (the external
            // directory could not be created) or the transfer failed; then nothing is saved or
            // shared.
            progressDialog.dismiss();
            if (savedFile == null) {
                saveMode = 0;
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
                return;
            }
            // saveMode is reset in both the failure and the save branch, so the next share or
            // WhatsApp tap shares again.
            if (saveMode == 1) {
                saveMode = 0;
                new AlertDialog.Builder(DetailImageGallery.this)
                        .setIcon(android.R.drawable.ic_menu_save)
                        .setTitle("Successfully Saved")
                        .setMessage("PATH: " + savedFile.toString())
                        .setNegativeButton("Close", null)
                        .show();
            } else {
                // The path ends in .jpg, so shareFile takes its image branch.
                shareFile(savedFile.getAbsolutePath(), DetailImageGallery.this);
            }
            Log.e("Path", savedFile.getAbsolutePath());
        }

    }

    /**
     * Matching is by case-sensitive suffix, so ".MP4" returns false. The same holds for the other
     * three checks.
     */
    public static boolean isVideoFile(String path) {
        return path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mov")
                || path.endsWith(".flv") || path.endsWith(".qt") || path.endsWith(".swf") || path.endsWith
                (".wmv") || path.endsWith(".3gp") || path.endsWith(".webm") || path.endsWith(".mkv") ||
                path.endsWith(".rmvb") || path.endsWith(".rm") || path.endsWith(".mpeg");
    }

    /**
     * shareFile tests this after the pdf and video checks, so an image path reaches it only when
     * those return false.
     */
    public static boolean isImageFile(String path) {
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith
                (".tif") || path.endsWith(".bmp") || path.endsWith(".jpeg") || path.endsWith(".webp");
    }

    /**
     * An extension counts as audio here only if it matched none of the earlier shareFile checks.
     */
    public static boolean isAudioFile(String path) {
        return path.endsWith(".wma") || path.endsWith(".mp3") || path.endsWith(".ogg") || path.endsWith(".wma") ||
                path.endsWith(".wav") || path.endsWith(".aac") || path.endsWith(".m4a") || path.endsWith(".flac");
    }

    /**
     * shareFile checks this first, so a .pdf path is shared as application/pdf.
     */
    public static boolean isPdfFile(String path) {
        return path.endsWith(".pdf");
    }
}

/*
 * Lists themes read from the "themes" node of the Firebase Realtime Database, downloads a chosen
 * theme image into the Themes folder under the app folder, and hands a chosen file path back to
 * the hosting ThemeTabActivity. onCreateView binds the views and posts refreshThemes, which resets
 * the shared lists and, when the network is up, calls fetchThemesFromFirebase. Its listener
 * refills the static themes list on every change and calls buildThemeList, which copies the
 * entries with image thumbnails, marks those already on disk with count 99, sorts them and sets a
 * new ThemeListAdapter. downloadTheme runs ThemeDownloadTask, which streams the file behind a
 * progress dialog and then marks the matching entries as downloaded through the static themes and
 * themeAdapter fields.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.ThemeTabActivity;
import com.weltaza.video.images.tovideo.adapter.ThemeListAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.model.OptionRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The lint check is suppressed because the class keeps a constructor with arguments; a recreated
 * instance comes through the empty constructor, and onCreateView fills in context and imageLoader
 * for that case.
 */
@SuppressLint("ValidFragment")
public class ThemeListFragment extends android.support.v4.app.Fragment {
    RecyclerView recyclerView;
    /**
     * Replaced by every buildThemeList call; ThemeDownloadTask pushes its updated list through
     * whatever adapter is current.
     */
    public static ThemeListAdapter themeAdapter;
    Context context = null;
    ImageLoader imageLoader;
    /**
     * The full list as read from Firebase. It is static, so all instances and the download task
     * share it; refreshThemes swaps in a new list, and the listener clears and refills that list.
     */
    public static ArrayList<OptionRecord> themes;
    ArrayList<String> themeNames;
    ArrayList<String> themeLabels;
    /**
     * The copies shown in the list: only entries with png or jpg thumbnails, each with count 99
     * when its file exists on disk and 1 otherwise.
     */
    ArrayList<OptionRecord> filteredThemes;
    int selectedIndex = 0;
    TextView printAllText, lengthText;
    int downloadIndex = 0;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set to "n" in onCreateView, and put in front of the file name in the Uri built after a
     * download.
     */
    static String mode = "";
    /**
     * External storage root plus "/" plus the app_folder_name string. It is static and stays null
     * until a method that needs it builds it, and each of those methods rebuilds it first if it is
     * missing.
     */
    private static String appFolderPath = null;
    /**
     * The listener of the last load, removed before the next load and when the view is destroyed.
     */
    com.google.firebase.database.ValueEventListener themesListener;

    /**
     * Here context and imageLoader start as null; onCreateView replaces them with the activity and
     * the ImageLoader singleton.
     */
    public ThemeListFragment() {
    }

    @SuppressLint("ValidFragment")
    public ThemeListFragment(Context context, ImageLoader imageLoader) {
        if (context == null) {
            Log.d("context", "cNull");
        }
        this.context = context;
        if (context == null) {
            Log.d("context", "cNull");
        }
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Android recreates the fragment through the no-argument constructor.
        if (context == null) {
            context = getActivity();
            imageLoader = ImageLoader.getInstance();
        }
        View view = inflater.inflate(R.layout.activity_theme_list, container, false);
        bindViews(view);
        mode = "n";
        // getResources() returns resources through the hosting activity, so the folder path can only be built
        // once the fragment is attached.
        appFolderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        if (context == null) {
            Log.d("context", "mNull");
        }
        printAllText = view.findViewById(R.id.txt_print_all);
        lengthText = view.findViewById(R.id.txt_length);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Must come after recyclerView is assigned, because it sets the layout manager on that
        // view.
        setupLayoutManager();

        // Posting runs the first load after the current pass, once the layout is attached, so the
        // refresh spinner can show while the themes load.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refreshThemes();
            }
        });

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (appFolderPath == null) {
            appFolderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops later Firebase callbacks from writing into swipeRefresh,
        // lengthText and recyclerView after this view is gone.
        if (themesListener != null) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("themes").removeEventListener(themesListener);
        }
        super.onDestroyView();
    }

    /**
     * Reads the spinner color through context, so it must run after context has been set; both the
     * pull gesture and the initial post lead to refreshThemes.
     */
    private void bindViews(View view)
    {
        ImageButton backBtn = view.findViewById(R.id.ivBtnBack);
        backBtn.setOnClickListener(backClickListener);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshThemes();
            }
        });

        int color = context.getResources().getColor(R.color.primary_color);
        swipeRefresh.setColorSchemeColors(color, color, color, color);
    }


    private void setupLayoutManager() {

        // getExtraLayoutSpace makes the list lay out rows 300 pixels beyond the visible area, so
        // thumbnails just off screen are bound before they scroll in.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * Each onDataChange appends every thumbnail URL plus a comma to this text and then logs it;
     * nothing in the class resets it between loads.
     */
    String urlLog = "robin";

    /**
     * Resets the shared state and starts a Firebase load. Without a network connection only the
     * spinner stops; themes has already been replaced with an empty list, while the adapter keeps
     * showing the previous filtered list.
     */
    private void refreshThemes() {
        swipeRefresh.setRefreshing(true);
        themeLabels = new ArrayList<>();
        themeNames = new ArrayList<>();
        themeNames.add("Select Theme");

        themes = new ArrayList<>();


        if (appFolderPath == null || appFolderPath.equals("")) {
            appFolderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }

        AppUtils.selectedIndexes.clear();
        // Adds multiples of 10 and stops right after the first value above 50: 0, 10, 20, 30, 40,
        // 50 and then 60 before the break, which gives 7 entries, so the i < 40 bound is never
        // reached.
        for (int i = 0, j = 0; i < 40; i ++, j = j + 10) {
            AppUtils.selectedIndexes.add(j);
            if (j > 50) {
                break;
            }
        }
        selectedIndex = 0;

        File directory = new File(appFolderPath + "/Themes");
        if (AppUtils.isNetworkAvailable(context)) {
            fetchThemesFromFirebase();
        } else {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * context must be the ThemeTabActivity here, since it is cast to that type to cancel and
     * close.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ThemeTabActivity)context).setResult(Activity.RESULT_CANCELED);
            ((ThemeTabActivity)context).finish();
        }
    };

    /**
     * themeIndex points into the filteredThemes argument, not into the static themes list, and
     * fileName becomes the saved file's base name. The Themes folder is created before the task
     * starts so the FileOutputStream can open its path.
     */
    public void downloadTheme(String fileName, int themeIndex, ArrayList<OptionRecord> filteredThemes) {
        if (AppUtils.isNetworkAvailable(context)) {
            downloadIndex = 0;
            if (appFolderPath == null) {
                appFolderPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            }
            File directory = new File(appFolderPath + "/Themes");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            new ThemeDownloadTask(fileName, themeIndex, filteredThemes).execute();
        } else {
            Toast.makeText(context, "Contect Internet for more Themes", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress values are Integer percentages passed as Object; the Boolean result is true only
     * when the whole stream was copied without an exception.
     */
    class ThemeDownloadTask extends AsyncTask<Void, Object, Boolean> {
        ProgressDialog progressDialog = null;
        int themeIndex;
        String fileName;
        /**
         * This field hides the static ThemeListFragment.themes; the static list is reached by its
         * qualified name in onDownloadFinished.
         */
        ArrayList<OptionRecord> themes = new ArrayList<>();

        public ThemeDownloadTask(String fileName, int themeIndex, ArrayList<OptionRecord> themes)
        {
            this.fileName = fileName;
            this.themeIndex = themeIndex;
            // addAll copies the references, so the task's list holds the same OptionRecord objects
            // as the list passed in, and setting count on them changes the records the adapter
            // shows.
            this.themes.addAll(themes);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onDownloadFinished
            // dismisses it in either outcome.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Themes..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... sUrl) {
            InputStream input;
            OutputStream output;
            // This lookup sits before the try block, so themeIndex must be valid in the copied
            // list.
            String urlStr = themes.get(themeIndex).path;
            // The file is always saved with a .png extension, whatever the URL serves.
            String fileName = appFolderPath + "/Themes/" + this.fileName + ".png";

            try {
                URL url = new URL(urlStr);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The first connection is used only for the length; openStream below opens a
                // second connection for the body.
                int fileLenth = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 does not overflow on large files; for
                    // example, with a length of 4096, the first 1024-byte read gives 1024 * 100 /
                    // 4096 = 25.
                    publishProgress((int) (total * 100 / fileLenth));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Object... values) {

            if (progressDialog != null) {
                // The value is the Integer boxed by publishProgress, which this cast unboxes.
                progressDialog.setProgress((int)values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            onDownloadFinished(result);
        }

        protected void onDownloadFinished(Boolean isFinished) {
            if (isFinished) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                downloadIndex = 0;
                String foldour_path = appFolderPath + "/Themes/";
                String fileUri = "file://" + foldour_path + mode + fileName + ".png";
                Uri Uri = android.net.Uri.parse(fileUri);
                String f_uri = Uri.toString();

                // 99 is the marker that buildThemeList also uses for files present on disk, and
                // its sort puts entries with that count first.
                themes.get(themeIndex).count = 99;

                // Mark every theme with the same name in the full list as downloaded
                for (int j = 0, length = ThemeListFragment.themes.size(); j < length; j++) {
                    // Keys are compared in lower case, so for example "Love" and "love" both get
                    // marked.
                    if (themes.get(themeIndex).key.toLowerCase().equals(ThemeListFragment.themes.get(j).key.toLowerCase())) {
                        ThemeListFragment.themes.get(j).count = 99;
                    }
                }

                if (themeAdapter != null) {
                    themeAdapter.setItems(themes);
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the chosen path in AppUtils.themeImagePath and closes the host with RESULT_OK;
     * context must be the ThemeTabActivity.
     */
    public void selectTheme(String filePath) {
        AppUtils.themeImagePath = filePath;
        ((ThemeTabActivity)context).setResult(Activity.RESULT_OK);
        ((ThemeTabActivity)context).finish();
    }


    /**
     * Builds the displayed list from the static themes list and replaces the adapter; it is called
     * from the Firebase listener after each refill.
     */
    private void buildThemeList() {
        filteredThemes = new ArrayList<>();

        if (themes != null) {
            int length = themes.size();
            //============Add Selected Indexes =============//
            AppUtils.selectedIndexes.clear();
            // Adds 0, 10, 20 and so on, and stops after the first value above length. For example,
            // a length of 25 gives 0, 10, 20, 30; a length of 3 gives 0, 10; a length of 0 adds
            // nothing, so the list stays empty after the clear.
            for (int i = 0, j = 0; i < length; i ++, j = j + 10) {
                AppUtils.selectedIndexes.add(j);
                if (j > length) {
                    break;
                }

                Log.e("Value of J", String.valueOf(j + 10));
            }

            String foldour_path = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_folder_name);
            String desDir = foldour_path + "/Themes";

            for(int i = 0; i < length; i++) {
                OptionRecord item = themes.get(i);

                for (int in=0;in<themes.size();in++) {
                    OptionRecord theme = themes.get(in);
                    Log.e("morgan---index:"+in, "name" +theme.getKey());
                    Log.e("morgan---index:"+in, "thumburl" +theme.getThumbUrl());
                    Log.e("morgan---index:"+in, "url" +theme.getPath());
                }

                // Missing Firebase children arrive as the text "null" (see
                // fetchThemesFromFirebase), which contains neither "png" nor "jpg", so such
                // entries are dropped here.
                if (item.getThumbUrl() != null && (item.getThumbUrl().contains("png") || item.getThumbUrl().contains("jpg"))) {
                    if(desDir != null) {
                        // Looks for the file as <Themes>/<key>.png, the same pattern
                        // ThemeDownloadTask uses for the name it is given.
                        File desFile = new File(desDir,item.key + ".png");
                        // A new record is built so that the counts set here do not change the
                        // entries in the static themes list.
                        OptionRecord record = new OptionRecord();
                        record.setKey(item.getKey());
                        record.setThumbUrl(item.getThumbUrl());
                        record.setPath(item.getPath());

                        if (desFile.exists()) {
                            record.setCount(99);
                        } else {
                            record.setCount(1);
                        }

                        record.setEnabled(false);
                        filteredThemes.add(record);
                    }
                }
            }

            // Downloaded themes (count 99) come first
            Collections.sort(filteredThemes, new Comparator<OptionRecord>() {
                public int compare(OptionRecord o1, OptionRecord o2) {
                    return compareByCount(o1, o2);
                }

                public int compareByCount(OptionRecord theme1, OptionRecord theme2) {
                    // theme2 is compared with theme1, so higher counts come first;
                    // Collections.sort is stable, so entries with equal counts keep the order
                    // Firebase gave them.
                    return Integer.valueOf(theme2.getCount()).compareTo(Integer.valueOf(theme1.getCount()));
                }
            });


            // The adapter is created anew on each build and stored in the static field so that
            // ThemeDownloadTask can reach it.
            themeAdapter = new ThemeListAdapter(this, context, filteredThemes, imageLoader);
            recyclerView.setAdapter(themeAdapter);
        }
    }

    public void fetchThemesFromFirebase()
    {
        // Listens to the whole "themes" node; each change to it calls back again with the whole
        // node, and the list is filled from it afresh.
        if (themesListener != null) {
            // Removing the previous listener keeps one listener per fragment, so repeated
            // refreshes do not stack callbacks.
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("themes").removeEventListener(themesListener);
        }
        // addValueEventListener returns the listener it was given, and it is kept so it can be
        // removed later.
        themesListener = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("themes").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                swipeRefresh.setRefreshing(false);
                // The list is cleared in place, so the static themes list built in refreshThemes
                // is reused on every callback.
                themes.clear();

                for (com.google.firebase.database.DataSnapshot item: dataSnapshot.getChildren()) {
                    OptionRecord record = new OptionRecord();

                    // String.valueOf turns a missing child's null value into the text "null"
                    // rather than null.
                    record.setKey(String.valueOf(item.child("name").getValue()));
                    record.setThumbUrl(String.valueOf(item.child("thumburl").getValue()));
                    record.setPath(String.valueOf(item.child("url").getValue()));
                    record.setEnabled(false);
                    // 0 here; buildThemeList gives its copies 1 or 99 based on whether the file is
                    // on disk.
                    record.setCount(0);
                    themes.add(record);
                    urlLog += (record.getThumbUrl() + ",");

                    Log.d("Firebase : getThumburl", "Value is: " + record.getKey());
                    Log.d("Firebase : getThumburl", "Value is: " + record.getThumbUrl());
                    Log.d("Firebase : getUrl", "Value is: " + record.getPath());
                }

                // An empty node leaves the previously shown count in place.
                if(themes.size()!=0){
                    lengthText.setText(String.valueOf(themes.size()));
                }

                Log.e("", urlLog);

                buildThemeList();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                // Failed to read value
                Log.w("ThemesFromFirebase", "Failed to read value.", error.toException());
            }
        });
    }

}

/*
 * Shows a vertical list of themes copied from the activity's static theme list, keeping only those
 * whose thumbnail URL contains "png" or "jpg". loadThemes builds the copies when the view is
 * created. It marks each copy with count 99 if a matching thumbnail file already exists under the
 * app folder's Themes directory, and 1 otherwise. It then sorts the list highest count first and
 * hands it to the adapter. Later, a local broadcast named "refreshadapter" sets one entry's count
 * to 99, sorts the same list ascending by count and passes it back to the adapter. The receiver is
 * registered from onCreateView until onDestroyView.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.adapter.ThemeGiftAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.model.OptionRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Theme list built from GiftThemeListActivity.themes, keeping only entries whose thumbUrl contains
 * "png" or "jpg".
 */
@SuppressLint("ValidFragment")
public class GiftThemeListFragment extends Fragment {

    Context context;
    RecyclerView themeRecycler;
    ThemeGiftAdapter themeAdapter;
    ArrayList<Object> unusedItems;
    ArrayList<Object> pendingItems;
    /**
     * Filtered copies of the activity's themes; the adapter and the refresh receiver both work on
     * this same list.
     */
    ArrayList<OptionRecord> themes;
    ImageLoader imageLoader;

    public GiftThemeListFragment() {

    }

    /**
     * ThemePagerAdapter uses this constructor; the values set here are lost when Android recreates
     * the fragment, and onCreateView covers that case.
     */
    public GiftThemeListFragment(Context c, ImageLoader imageLoader) {
        this.context = c;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Android recreates the fragment through the no-argument constructor.
        if (context == null) {
            context = getActivity();
            imageLoader = ImageLoader.getInstance();
        }

        View view = inflater.inflate(R.layout.view_album_photos, container,
                false);
        setupRecyclerView(view);

        loadThemes();

        // The receiver registers on every view creation and is unregistered when the view is
        // destroyed.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        refreshReceiver,
                        new IntentFilter("refreshadapter"));

        return view;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos indexes this fragment's list in its current sorted order, not the activity's
            // list; a missing extra gives 0.
            int pos = intent.getIntExtra("pos", 0);
            if (themes != null && themes.size() > pos) {
                themes.get(pos).count = 99;
                // Sorts ascending by count: with counts 1, 1, 99 after the update, the 99 entry
                // moves to the end, and entries of equal count keep their relative order because
                // the sort is stable.
                Collections.sort(themes, new Comparator() {

                    public int compare(Object o1, Object o2) {
                        return compareThemes((OptionRecord) o1,
                                (OptionRecord) o2);
                    }

                    public int compareThemes(OptionRecord s1, OptionRecord s2) {
                        return (Integer.valueOf(s1.count))
                                .compareTo(Integer.valueOf(s2.count));
                    }
                });
                if (themeAdapter != null)
                    themeAdapter.setThemes(themes);
            }
        }
    };

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // context is set by this point, either by the constructor or in onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void setupRecyclerView(View v) {
        themeRecycler = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager llm = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {

                // Lays out 300 extra pixels of rows beyond the visible area, so rows just off
                // screen are ready before they scroll in.
                return 300;
            }
        };
        themeRecycler.setLayoutManager(llm);

    }

    private void loadThemes() {
        unusedItems = new ArrayList<Object>();
        pendingItems = new ArrayList<Object>();
        themes = new ArrayList<OptionRecord>();

        if (GiftThemeListActivity.themes != null) {
            int themeCount = GiftThemeListActivity.themes.size();
            // AppUtils.selectedIndexes is static and VideoListFragment also rebuilds it, so the
            // view created last decides its contents. With 25 themes the loop adds 0, 10, 20 and
            // 30, then stops because 30 exceeds 25.
            AppUtils.selectedIndexes.clear();
            // Record every tenth position, one past the item count at most
            int pos = 0;
            for (int i = 0; i < themeCount; i++) {
                AppUtils.selectedIndexes.add(pos);
                if (pos > themeCount)
                    break;
                pos += 10;
            }

            String filePath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + context.getResources().getString(R.string.app_folder_name)
                    + "/Themes";

            for (int i = 0; i < themeCount; i++) {
                OptionRecord record = GiftThemeListActivity.themes.get(i);
                if (record.thumbUrl != null
                        && (record.thumbUrl.contains("png") || record.thumbUrl
                        .contains("jpg"))) {
                    // A theme counts as present locally when <key in lower case>.png exists in
                    // that folder, whatever the extension in its URL.
                    File file = new File(filePath, record.key.toLowerCase() + ".png");
                    // A new record is built, so counts set here and by the receiver leave the
                    // activity's records untouched.
                    OptionRecord newRecord = new OptionRecord();
                    newRecord.key = record.key;
                    newRecord.thumbUrl = record.thumbUrl;
                    if (file.exists()) {
                        newRecord.count = 99;
                    } else {
                        newRecord.count = 1;
                    }
                    newRecord.enabled = false;
                    themes.add(newRecord);
                }
            }

        }
        // Sorting descending by count puts locally present themes (99) ahead of the rest (1). This
        // also runs when the activity list is null, which leaves an empty list for the adapter.
        Collections.sort(themes, new Comparator() {

            public int compare(Object o1, Object o2) {
                return compareThemes((OptionRecord) o1, (OptionRecord) o2);
            }

            public int compareThemes(OptionRecord s1, OptionRecord s2) {
                return (Integer.valueOf(s2.count)).compareTo(Integer
                        .valueOf(s1.count));
            }
        });
        themeAdapter = new ThemeGiftAdapter(context, themes, imageLoader);
        themeRecycler.setAdapter(themeAdapter);
    }

}

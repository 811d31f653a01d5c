/*
 * Shows the portrait themes as a vertical list of cards. When its view is created, it copies from
 * NotifyThemeListActivity.themes the items whose title starts with "p" and passes them to a
 * ThemeListAdapter in portrait mode. It also clears the activity's selection. While the view
 * exists, it listens for a local broadcast that turns a downloaded item into a local one. The host
 * activity must be a NotifyThemeListActivity, because both this fragment and the adapter cast the
 * context to it.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.item.OptionItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PortraitThemeFragment extends Fragment {

    /**
     * Set by the two-argument constructor or from getActivity() in onCreateView. The receiver is
     * registered and unregistered through this same context.
     */
    Context context;

    ArrayList<OptionItem> themes;

    ThemeListAdapter themeAdapter;

    RecyclerView recyclerView;

    ImageLoader imageLoader;

    public PortraitThemeFragment() {
    }

    public PortraitThemeFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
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
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        setupRecyclerView(view);

        // With selectedIndex at -1 no card shows its selection icon, and the activity gets null as
        // the chosen theme, so each newly built view starts with nothing picked.
        NotifyThemeListActivity.selectedIndex = -1;
        ((NotifyThemeListActivity) context).onThemeSelected(null);

        loadThemes();

        // Listens for "prefreshadapter", sent after a portrait theme is downloaded, until
        // onDestroyView.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("prefreshadapter"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager for 300 extra pixels beyond the visible area, so the
                // next cards are bound before they scroll into view.
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

    }

    private void loadThemes() {
        themes = new ArrayList<>();

        if (NotifyThemeListActivity.themes != null) {

            int size = NotifyThemeListActivity.themes.size();
            String defaultImagePath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/"
                    + context.getResources().getString(R.string.app_folder_name)
                    + "/Themes";

            // portrait themes are the ones whose title starts with "p"
            for (int i = 0; i < size; i++) {
                if (NotifyThemeListActivity.themes.get(i).title
                        .startsWith("p")) {
                    themes.add(NotifyThemeListActivity.themes.get(i));
                }

            }

        }

        // The adapter copies the list's references in the same order. The OptionItem objects
        // changed by refreshReceiver are therefore the ones it shows, and positions in themes
        // match adapter positions.
        themeAdapter = new ThemeListAdapter(context, themes, imageLoader, "portrait");

        recyclerView.setAdapter(themeAdapter);

    }

    // Marks a downloaded theme as local and refreshes the list
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int pos = intent.getIntExtra("pos", 0);

            // pos indexes the filtered themes list, not the activity's full list. A position past
            // its end is ignored, and a missing extra means 0.
            if (themes != null && themes.size() > pos) {

                themes.get(pos).remote = false;
                themes.get(pos).path = intent.getStringExtra("themeurl");

                if (themeAdapter != null) {
                    // setItems rebuilds the adapter's list and rebinds every row, so this card
                    // loses its download button and becomes selectable.
                    themeAdapter.setItems(themes);

                }
            }

        }
    };
}

/*
 * Shows the square themes. On view creation it filters NotifyThemeListActivity.themes down to
 * titles starting with "n", gives them to a ThemeListAdapter in square mode and resets the
 * activity's selection. Between onCreateView and onDestroyView it receives "nrefreshadapter"
 * broadcasts, each of which flips one listed item from remote to local and refreshes the cards.
 * The shared themes list must be filled before the view is created, because loadThemes runs only
 * there.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

/**
 * Fragment with constructor arguments. A recreated instance made by the system has none and takes
 * its activity and the shared image loader instead.
 */
@SuppressLint("ValidFragment")
public class SquareThemeFragment extends Fragment {

    /**
     * Either passed in or taken from getActivity() in onCreateView. It must be a
     * NotifyThemeListActivity, and it is used for both registering and unregistering the receiver.
     */
    Context context;

    ArrayList<OptionItem> themes;

    ThemeListAdapter themeAdapter;

    RecyclerView recyclerView;

    ImageLoader imageLoader;

    public SquareThemeFragment() {
    }

    public SquareThemeFragment(Context context, ImageLoader imageLoader) {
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

        // Each time this page's view is built, the selection index read by every adapter goes back
        // to -1 and the activity is passed null, so no card shows as picked.
        NotifyThemeListActivity.selectedIndex = -1;
        ((NotifyThemeListActivity) context).onThemeSelected(null);

        loadThemes();


        // The action differs from the portrait page's, so a refresh broadcast reaches only the
        // list whose positions it refers to.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("nrefreshadapter"));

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
                // 300 extra pixels of layout space keep the next large card prepared before it
                // scrolls in.
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

    }

    private void loadThemes() {
        themes = new ArrayList<>();


        if (NotifyThemeListActivity.themes != null) {

            int size = NotifyThemeListActivity.themes.size();

            // square themes are the ones whose title starts with "n"
            for (int i = 0; i < size; i++) {
                if (NotifyThemeListActivity.themes.get(i).title
                        .startsWith("n")) {
                    themes.add(NotifyThemeListActivity.themes.get(i));
                }

            }

        }

        // The "square" type makes the adapter size each card as a square almost as wide as the
        // screen.
        themeAdapter = new ThemeListAdapter(context, themes, imageLoader, "square");

        recyclerView.setAdapter(themeAdapter);

        }


    // Marks a downloaded theme as local and refreshes the list
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int pos = intent.getIntExtra("pos", 0);

            // Guards against a position beyond the filtered list. The default 0 applies when the
            // intent carries no pos.
            if (themes != null && themes.size() > pos) {

                themes.get(pos).remote = false;
                themes.get(pos).path = intent.getStringExtra("themeurl");

                if (themeAdapter != null) {
                    // Rebinding through setItems hides the download button for the now-local item
                    // and lets its thumbnail be tapped to select it.
                    themeAdapter.setItems(themes);

                }
            }

        }
    };
    }

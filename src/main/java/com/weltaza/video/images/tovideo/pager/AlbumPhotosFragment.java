/*
 * Shows the images of one album in a three-column grid, where the album is picked by its position
 * in AppUtils.albums. The position, context and image loader come in through the constructor.
 * onCreateView inflates the layout and hands it to setupRecycler, which attaches a
 * PhotoListAdapter only when a context is present and that album has at least one image.
 */
package com.weltaza.video.images.tovideo.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.PhotoListAdapter;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AlbumPhotosFragment extends android.support.v4.app.Fragment {
    RecyclerView recyclerView;
    PhotoListAdapter adapter;
    Context context;
    ImageLoader imageLoader;
    public static ArrayList<Object> photos = new ArrayList<>();
    /**
     * Position in AppUtils.albums whose images this page shows.
     */
    int albumIndex;

    /**
     * Stores what setupRecycler needs later; no views exist yet at this point.
     */
    public AlbumPhotosFragment(Context context, ImageLoader imageLoader, int index) {
        this.context = context;
        this.imageLoader = imageLoader;
        albumIndex = index;
    }

    /**
     * With this constructor context stays null and albumIndex stays 0, so setupRecycler leaves the
     * grid without an adapter.
     */
    public AlbumPhotosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        setupRecycler(view);

        return view;
    }

    /**
     * albumIndex must be a valid position in AppUtils.albums, because the check below calls get on
     * it before anything else.
     */
    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // Only attach the adapter when the selected album has images
        if ((context != null) && (AppUtils.albums.get(albumIndex).photos.size() > 0)) {
            // The adapter receives only the album position, not the image list, and works from
            // that position itself.
            adapter = new PhotoListAdapter(context, imageLoader, albumIndex);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}

/*
 * Builds one list of sticker addresses that first holds the asset stickers and is shown at once.
 * The network result is then appended to that same list on the main thread and passed to the
 * adapter again. Done reads the adapter's marked sticker and returns it, or returns a cancel when
 * none is marked.
 */
package com.weltaza.video.images.tovideo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.adapter.StickerAdapter;
import com.weltaza.video.util.AppConfig;
import com.weltaza.video.util.HttpFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The sticker picker of VideoMakerActivity (request 96): a grid of the stickers in the assets
 * folder "stickers", then those the sticker service (AppConfig.stickerUrl) lists; Done returns the
 * marked one as extra "sticker" ("assets://stickers/..." or the sticker's URL).
 */
public class StickerActivity extends AppCompatActivity {
    StickerAdapter stickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is set up only once per process; the adapter needs it to load the grid
        // images.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        final ArrayList<String> stickers = new ArrayList<>();
        try {
            // Each name is prefixed so the image loader reads it from the assets.
            for (String name : getAssets().list("stickers")) {
                stickers.add("assets://stickers/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_sticker);
        // Three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        stickerAdapter = new StickerAdapter(this, imageLoader);
        recyclerView.setAdapter(stickerAdapter);
        // The asset stickers are shown before the network answer arrives.
        stickerAdapter.setStickers(stickers);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread; onPostExecute then runs on the main thread, where the
                // adapter can be touched.
                return new HttpFetcher().fetch(AppConfig.stickerUrl);
            }

            @Override
            protected void onPostExecute(String body) {
                // Offline, or on a bad answer, only the stickers in the assets are offered.
                try {
                    // The body must be a JSON object whose "data" array holds strings. A null body
                    // also throws here and ends in the catch.
                    JSONArray urls = new JSONObject(body).getJSONArray("data");
                    for (int i = 0; i < urls.length(); i++) {
                        stickers.add(urls.getString(i));
                    }
                    // The same list the adapter already holds is passed again after the network
                    // entries are added.
                    stickerAdapter.setStickers(stickers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sticker = stickerAdapter.getSelectedSticker();
                // An empty string means nothing is marked. getSelectedSticker must not return
                // null, or equals throws.
                if (sticker.equals("")) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("sticker", sticker));
                }
                finish();
            }
        });
    }
}

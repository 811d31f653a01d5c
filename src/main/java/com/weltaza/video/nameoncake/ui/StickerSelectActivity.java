/*
 * Lists image URLs from the intent extra named by listExtra in a three-column grid of square cells
 * loaded with Glide. A tap sets RESULT_OK with the tapped URL under resultExtra and closes the
 * activity. Both extra keys are fields, so a subclass reuses the whole screen by changing them.
 */
package com.weltaza.video.nameoncake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows the image URLs of the "stickers" extra in a grid; a tap returns the URL as
 * "extra_sticker_url". CakeSelectActivity does the same for cakes.
 */
public class StickerSelectActivity extends AppCompatActivity {

    /**
     * Subclasses overwrite these in their constructor, which runs before onCreate reads them.
     */
    protected String listExtra = "stickers";
    protected String resultExtra = "extra_sticker_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(listExtra);
        // Each cell is a third of the screen width, so a 1080-pixel-wide screen gives 360-pixel
        // square cells.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, urls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell already has its size and scale type, so only a new ImageView
                // needs them set.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Every call, including one with a recycled view, loads this position's URL into
                // the view.
                Glide.with(StickerSelectActivity.this).load(getItem(position)).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL comes from the same list the adapter shows, so position indexes it
                // directly.
                setResult(RESULT_OK, new Intent().putExtra(resultExtra, urls.get(position)));
                finish();
            }
        });
        setContentView(grid);
    }
}

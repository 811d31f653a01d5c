/*
 * Shows sticker image addresses in a grid of square cells and lets the user mark one at a time.
 * setStickers replaces the list and refreshes the grid. bindSticker loads each image and shows the
 * mark only at selectedPosition. Each cell's select icon has a listener that clears the previously
 * marked icon, marks the tapped one and records its position. getSelectedSticker returns the
 * marked sticker's address, or an empty string if none has been tapped.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static int selectedCount = 0;
    /**
     * Used only inside onCreateViewHolder to build the holder it returns.
     */
    StickerViewHolder lastCreatedHolder = null;
    ArrayList<String> stickers = new ArrayList<>();
    private Context context;
    ImageLoader imageLoader;
    /**
     * The icon view that last showed the mark, kept so the next tap can clear it without rebinding
     * the grid.
     */
    ImageView selectedView = null;
    /**
     * -1 means nothing is marked; any other value is an index into stickers.
     */
    int selectedPosition = -1;

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage, selectIcon;
        FrameLayout cell;


        public StickerViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override

    public int getItemViewType(int position) {
        return 0;
    }

    public StickerAdapter(Context context, ImageLoader imageLoader) {

        this.context = context;

        this.imageLoader = imageLoader;

    }

    public void setStickers(ArrayList<String> stickers) {

        this.stickers.clear();
        this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindSticker(position, (StickerViewHolder) holder);

    }

    private void bindSticker(int position, final StickerViewHolder holder) {
        StickerAdapter.this.imageLoader.displayImage(stickers.get(position), holder.stickerImage, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        // Only the marked position shows the mark, so a recycled cell loses it and the marked
        // sticker keeps it when its cell is bound again.
        holder.selectIcon.setImageResource(position == selectedPosition ? R.drawable.select : 0);
        if (position == selectedPosition)
            selectedView = holder.selectIcon;

        // The tags hold Integer positions and are rewritten on each bind; the click listener turns
        // them back into ints by parsing their string form.
        holder.stickerImage.setTag(position);
        holder.selectIcon.setTag(position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        lastCreatedHolder = null;
        View v = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        lastCreatedHolder = new StickerViewHolder(v);
        lastCreatedHolder.stickerImage = (ImageView) v.findViewById(R.id.iv_sticker);
        lastCreatedHolder.stickerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lastCreatedHolder.selectIcon = (ImageView) v.findViewById(R.id.iv_select);
        lastCreatedHolder.selectIcon.setImageResource(0);
        lastCreatedHolder.cell = (FrameLayout) v.findViewById(R.id.fl_layout);
        lastCreatedHolder.selectIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Cells are square, each side a third of the screen width: 360 by 360 px on a screen 1080
        // px wide.
        int size = AppUtils.getScreenWidth() / 3;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);

        lastCreatedHolder.cell.setLayoutParams(param);

        // Only one sticker is marked at a time: clear the previous mark first
        lastCreatedHolder.selectIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedView != null)
                    selectedView.setImageResource(0);

                ImageView selectedImage = (ImageView) v;
                selectedImage.setImageResource(R.drawable.select);
                // Marking a position only replaces the previous one, so at most one position is
                // ever recorded.
                selectedPosition = Integer.parseInt("" + v.getTag());
                selectedView = selectedImage;
            }
        });
        return lastCreatedHolder;
    }

    public String getSelectedSticker() {
        return selectedPosition != -1 ? stickers.get(selectedPosition) : "";
    }

}

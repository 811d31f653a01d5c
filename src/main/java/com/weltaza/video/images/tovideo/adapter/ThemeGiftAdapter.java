/*
 * Shows themes from OptionRecord entries as large cards, each with a thumbnail loaded from its
 * thumbUrl and a download button. bindTheme shows or hides the button depending on the entry's
 * count and tags the button with its row position. onClick reads that tag and asks the hosting
 * GiftThemeListActivity to download the theme, passing its key and position. setThemes swaps in a
 * new list and refreshes every row.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.model.OptionRecord;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemeGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener {
    private final Context context;
    ArrayList<OptionRecord> themes = new ArrayList<>();
    String emptyText="";
    ImageLoader imageLoader;
int downloadCount = 0;
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        ImageView icon;
        ImageButton downloadButton;
        CustomTextView titleText;


        public ThemeViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override


    public int getItemViewType(int position) {
        // Every row uses type 1, the only type onCreateViewHolder inflates, so each row is bound
        // by bindTheme.
        return 1;
    }

    public ThemeGiftAdapter(Context context, ArrayList<OptionRecord> items, ImageLoader imageLoader) {

        this.context = context;
        // The constructor copies the items into the initial list; the caller's list is not kept.
        this.themes.addAll(items);

        this.imageLoader = imageLoader;


    }

    public void setThemes(ArrayList<OptionRecord> themes) {
        // A fresh list is created and filled rather than the old one being cleared, so the
        // caller's list is again copied and not kept.
        this.themes = new ArrayList<>();
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindTheme(position, themeViewHolder);
        }
    }


    private void bindTheme(int position, final ThemeViewHolder holder) {

        String url = themes.get(position).thumbUrl;
        // The thumbnail is cached in memory and on disk and decoded as RGB_565, which uses two
        // bytes per pixel.
        imageLoader.displayImage(url, holder.icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());

        // A count of 99 hides the download button
        if (themes.get(position).count == 99) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadButton.setClickable(false);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            // Clickability follows visibility, so a hidden button cannot receive taps.
            holder.downloadButton.setClickable(true);
        }
        // The button image and the card visibility are reset on every bind, so a reused holder
        // starts with the unpressed image and a visible card.
        holder.downloadButton.setImageResource(R.drawable.download_unpresed);
        holder.cardLayout.setVisibility(View.VISIBLE);


        // The position is tagged as a string for onClick to parse; it is rewritten on each bind,
        // so a reused button names its current row.
        holder.downloadButton.setTag("" + position);


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder vh = null;

        ThemeViewHolder themeViewHolder;

        View v;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.row_card_themegift, parent, false);

                themeViewHolder = new ThemeViewHolder(v);

                int cellSize = AppUtils.getScreenWidth() - AppUtils.dpToPx(4);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellSize, cellSize);
                params.gravity = Gravity.CENTER;

                themeViewHolder.icon = (ImageView) v.findViewById(R.id.ivCard);
                themeViewHolder.cardLayout = (LinearLayout) v.findViewById(R.id.ll_card);
                // The thumbnail is a square whose side is the screen width less 16 dp: at a
                // density of 3, 1080 px minus 48 px gives 1032 px.
                int size = AppUtils.getScreenWidth()- AppUtils.dpToPx(16);
                themeViewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(size,size));
                // Both the thumbnail and the button report to onClick, which acts only on the
                // button's id.
                themeViewHolder.icon.setOnClickListener(this);
                themeViewHolder.titleText = (CustomTextView) v.findViewById(R.id.tvCardTitle);
                themeViewHolder.downloadButton = (ImageButton) v.findViewById(R.id.ivCardDownload);
                themeViewHolder.downloadButton.setOnClickListener(this);

                vh = themeViewHolder;


                break;


        }

        return vh;
    }



    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {

            case R.id.ivCardDownload:
              // The context must be a GiftThemeListActivity, since it is cast to call
              // downloadTheme with the theme's key and the row position.
              int position = Integer.parseInt("" + view.getTag());
                ((GiftThemeListActivity) context).downloadTheme(themes.get(position).key, position);

                break;
        }



    }

}

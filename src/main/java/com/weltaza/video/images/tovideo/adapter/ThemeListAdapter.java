/*
 * Shows themes as square cards that fill the screen width. Each card pairs the theme's own image
 * with the first rendered frame of the current video, plus a download panel when the record's
 * count is 1. The constructor copies the records and builds framePath and thumbName from the app
 * folder and AppUtils.themeImagePath. Tapping a card image looks for the theme's PNG in the app
 * folder's Themes directory. It then either selects the theme through the ThemeListFragment
 * listener or asks that listener to download it.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.ThemeListFragment;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.model.OptionRecord;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Filled by copying, both here and in setItems, so later changes to the caller's list do not
     * reach the adapter.
     */
    ArrayList<OptionRecord> items = new ArrayList<OptionRecord>();
    String thumbName ="";
    private final Context context;
    ImageLoader imageLoader;
    ThemeListFragment listener;
    /**
     * Path of frame_00001.jpg in the app folder plus FolderConstants.folderPath. Every card's
     * thumbView shows this same file.
     */
    String framePath;

    public ThemeListAdapter(ThemeListFragment listener, Context context, ArrayList<OptionRecord> records, ImageLoader imageLoader) {
        this.context = context;
        this.items.addAll(records);
        this.imageLoader = imageLoader;
        this.listener=listener;

        if (AppUtils.themeImagePath != null) {
            File videoFile  = new File(AppUtils.themeImagePath.replace("file://", ""));
            if (videoFile.exists()) {
                // Strips the "n_", ".png" and "thumb_" parts from the file name, so
                // "n_thumb_rose.png" becomes "rose"; thumbName stays empty when themeImagePath is null
                // or the file is missing.
                thumbName  = videoFile.getName().replace("n_", "").replace(".png", "").replace("thumb_","");

            }
        }
        framePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder_name) + FolderConstants.folderPath+"/"+"frame_00001"+".jpg";
    }

    /**
     * A fresh list replaces the old one and every row is rebound.
     */
    public void setItems(ArrayList<OptionRecord> records) {
        this.items = new ArrayList<OptionRecord>();
        this.items.addAll(records);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        // getItemViewType returns 1 for every position, so each row is bound by bindCard.
        if (getItemViewType(position) == 1) {
            bindCard(position, themeViewHolder);
        } else if(getItemViewType(position) == 2) {
            bindEmpty(themeViewHolder);
        }

    }

    private void bindCard(int position,ThemeViewHolder themeV) {

        // The same options serve both images: a transparent placeholder while loading, memory and
        // disk caching, and RGB_565 decoding.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(items.get(position).path.toString(), themeV.cardImage, options);
        imageLoader.displayImage("file://"+framePath,themeV.thumbView , options);
        // A count of exactly 1 shows the panel with the download icon. Any other count makes it
        // INVISIBLE, keeping its space so the card layout does not shift.
        if (items.get(position).count ==1) {
            themeV.downloadPanel.setVisibility(View.VISIBLE);
            themeV.downloadButton.setImageResource(R.drawable.ic_file_download);

        } else {
            themeV.downloadPanel.setVisibility(View.INVISIBLE);
        }
        themeV.cardLayout.setVisibility(View.VISIBLE);
        // Tagging the holder rather than an index lets onClick use getAdapterPosition, which
        // follows the row's current place in the list.
        themeV.cardImage.setTag(themeV);
        themeV.downloadButton.setTag(themeV);
        themeV.cardImage.setTag(themeV);
        themeV.selectionIcon.setTag(themeV);
        themeV.frameLayout.setTag(themeV);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        ThemeViewHolder vHolder = null;
        // Any view type other than 1 returns a null holder.
        if (viewType == 1) {

            v = LayoutInflater.from(context).inflate(R.layout.row_card_themelist, viewGroup, false);
            vHolder = new ThemeViewHolder(v);
            vHolder.cardView = (CardView) v.findViewById(R.id.card_view);
            vHolder.cardLayout = (LinearLayout) v.findViewById(R.id.llCard);
            vHolder.selectionIcon = (ImageView) v.findViewById(R.id.ivSelection);

            // The card is square and as wide as the screen minus 16dp, and the 8dp side margins
            // take up the rest. At 1080px and density 3: 1080 - 48 = 1032px, plus 24px on each
            // side.
            int cardSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(16));
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardSize, cardSize);

            int cardGravity = Gravity.CENTER_VERTICAL;
            cardParams.gravity = cardGravity;

            int rightMargin = AppUtils.dpToPx(8);
            int leftMargin = AppUtils.dpToPx(8);
            int topMargin = AppUtils.dpToPx(8);
            int bottomMargin = AppUtils.dpToPx(8);

            // All four margins are the same 8dp.
            cardParams.setMargins(rightMargin, topMargin, leftMargin, bottomMargin);
            vHolder.cardView.setLayoutParams(cardParams);
            // cardLayout fills the whole card.
            vHolder.cardLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // these frame params are built but never applied to a view
            int frameSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(4));
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(frameSize, frameSize);
            frameParams.gravity = Gravity.CENTER;
            vHolder.thumbView = (ImageView) v.findViewById(R.id.ivBCard);
            vHolder.cardImage = (ImageView) v.findViewById(R.id.ivCard);
            vHolder.cardImage.setOnClickListener(this);
            vHolder.downloadPanel = (LinearLayout) v.findViewById(R.id.llBtnCard);
            vHolder.downloadButton = (ImageButton) v.findViewById(R.id.ivBtnCard);
            vHolder.frameLayout = (FrameLayout) v.findViewById(R.id.flCard);
            vHolder.frameLayout.setOnClickListener(this);
            vHolder.titleView = (CustomTextView) v.findViewById(R.id.tvCard);
            vHolder.titleView.setVisibility(View.GONE);

        }
        return vHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    private void bindEmpty(ThemeViewHolder themeV) {

    }

    @Override
    public void onClick(View v) {

        // The tag set in bindCard is the holder; holder.getAdapterPosition() is used as the index into items.
        ThemeViewHolder holder = (ThemeViewHolder) v.getTag();
        switch (v.getId()) {

            case R.id.ivCard:
                // Themes live in a "Themes" folder under the app folder on external storage.
                String dirPath  = Environment.getExternalStorageDirectory().getPath() +"/"+context.getResources().getString(R.string.app_folder_name)+"/Themes";
                // The theme's file name is its key plus ".png".
                File themeFile  = new File(dirPath,items.get(holder.getAdapterPosition()).key+".png");

                if (themeFile.exists()) {
                    // The found path is stored in AppUtils.musicName and passed to selectTheme.
                    AppUtils.musicName =themeFile.getPath();
                    listener.selectTheme(""+themeFile.getPath());
                } else {
                    // The download request carries the key, the row's current position and the
                    // whole items list.
                    listener.downloadTheme(items.get(holder.getAdapterPosition()).key,holder.getAdapterPosition(),items);
                }

                break;

        }


    }

    /**
     * Fields are filled only in onCreateViewHolder for view type 1; titleView is hidden there.
     */
    public static class ThemeViewHolder extends  RecyclerView.ViewHolder{

        LinearLayout downloadPanel;
        CardView cardView;

        public ThemeViewHolder(View v) {
            super(v);

        }
        CustomTextView titleView;
        ImageView cardImage;
        ImageView thumbView;
        ImageButton downloadButton;
        ImageView selectionIcon;
        FrameLayout frameLayout;
        LinearLayout cardLayout;

    }

}

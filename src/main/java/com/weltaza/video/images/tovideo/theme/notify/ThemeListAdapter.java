/*
 * Binds a list of OptionItem themes to cards in a RecyclerView and turns taps into calls on the
 * host NotifyThemeListActivity. The constructor copies the list and reads the current theme name
 * from AppUtils.themeImagePath. onCreateViewHolder sizes each card by layout type. bindCard loads
 * the thumbnail, shows the download or selected button and the selection icon, and stores the row
 * position as a string tag. onClick reads that tag back: tapping a local thumbnail selects it
 * through the static NotifyThemeListActivity.selectedIndex, and tapping the button of a remote
 * item starts its download.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.item.OptionItem;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for one list of theme cards. Rows whose item is remote are themes to download, with a
 * download button; rows that are not remote are local files and can be picked as the current
 * theme.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The adapter's own list, filled by copying in the constructor and in setItems. Adding to or
     * removing from the caller's list changes nothing here until setItems is called, but the
     * OptionItem objects themselves are shared.
     */
    ArrayList<OptionItem> items = new ArrayList<>();

    /**
     * Chooses the card size in onCreateViewHolder: "square", "portrait", or anything else for the
     * wide default.
     */
    String layoutType;

    /**
     * Stays empty when themeImagePath is null or names a file that does not exist.
     */
    String selectedName = "";

    ImageLoader imageLoader;
    private final Context context;

    public ThemeListAdapter(Context context, ArrayList<OptionItem> list, ImageLoader imageLoader, String type) {
        this.context = context;
        items.addAll(list);
        this.imageLoader = imageLoader;
        this.layoutType = type;

        // The selected theme is taken from the file name in AppUtils.themeImagePath, but only if that
        // file exists. For example, ".../thumb_nabc.png" gives "nabc", which bindCard compares
        // with each title.
        if (AppUtils.themeImagePath != null) {
            File file = new File(AppUtils.themeImagePath);
            if (file.exists()) {
                selectedName = file.getName().replace("thumb_", "")
                        .replace(".png", "");

            }
        }
    }

    /**
     * Copies into a fresh list and rebinds every row, which also refreshes the buttons and
     * selection icons.
     */
    public void setItems(ArrayList<OptionItem> list) {
        items = new ArrayList<>();
        items.addAll(list);
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        CardViewHolder vh = null;
        // getItemViewType returns 1 for every row, so this branch builds each holder.
        if (viewType == 1) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.row_card_themelist, parent, false);


            // create ViewHolder

            vh = new CardViewHolder(itemLayoutView);
            vh.cardView = (CardView) itemLayoutView.findViewById(R.id.card_view);
            vh.cardLayout = (LinearLayout) itemLayoutView.findViewById(R.id.llCard);

            // size the card from the screen width according to the layout type

            if (layoutType.equals("square")) {

                // The square card is as wide as the screen minus 16 dp and equally tall, with 8 dp
                // margins on all sides.
                int dim = AppUtils.getScreenWidth() - AppUtils.dpToPx(16);

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        dim,
                        dim);
                cardParams.gravity = Gravity.CENTER_VERTICAL;

                cardParams.setMargins(AppUtils.dpToPx(8), AppUtils.dpToPx(8),
                        AppUtils.dpToPx(8), AppUtils.dpToPx(8));
                vh.cardView.setLayoutParams(cardParams);

                FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                vh.cardLayout.setLayoutParams(thumbParams);

            } else if (layoutType.equals("portrait")) {

                // Portrait cards are taller than wide: width is the screen minus 80 dp and height
                // is the screen plus 20 dp. For a 1080 px screen where 80 dp is 240 px, dim is
                // 840.
                int dim = AppUtils.getScreenWidth() - AppUtils.dpToPx(80);

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        dim,
                        AppUtils.getScreenWidth() + AppUtils.dpToPx(20));
                cardParams.gravity = Gravity.CENTER_VERTICAL;

                // Splitting the leftover width evenly centers the card; with a 1080 px screen and
                // dim 840, each side gets (1080 - 840) / 2 = 120 px.
                int margin = (AppUtils.getScreenWidth() - dim) / 2;

                cardParams.setMargins(margin, AppUtils.dpToPx(8),
                        margin, 0);
                vh.cardView.setLayoutParams(cardParams);

                FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                vh.cardLayout.setLayoutParams(thumbParams);

            } else {
            // Any other layout type gets a wide card, screen width minus 16 dp across and screen
            // width minus 100 dp tall.
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    AppUtils.getScreenWidth() - AppUtils.dpToPx(16),
                    AppUtils.getScreenWidth() - AppUtils.dpToPx(100));
            cardParams.gravity = Gravity.CENTER_VERTICAL;
            cardParams.setMargins(AppUtils.dpToPx(8), AppUtils.dpToPx(8),
                    AppUtils.dpToPx(8), AppUtils.dpToPx(8));
            vh.cardView.setLayoutParams(cardParams);

            FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            vh.cardLayout.setLayoutParams(thumbParams);
        }

            vh.thumbnail = (ImageView) itemLayoutView
                    .findViewById(R.id.ivCard);

            vh.selectionIcon = (ImageView) itemLayoutView.findViewById(R.id.ivSelection);
            // The thumbnail and the download button both use this adapter as listener; onClick
            // tells them apart by view id and finds the row from the tag set in bindCard.
            vh.thumbnail.setOnClickListener(this);
            vh.buttonLayout = (LinearLayout) itemLayoutView.findViewById(R.id.llBtnCard);
            vh.downloadButton = (ImageButton) itemLayoutView.findViewById(R.id.ivBtnCard);
            vh.downloadButton.setOnClickListener(this);
            vh.titleView = (CustomTextView) itemLayoutView.findViewById(R.id.tvCard);

        }


        return vh;

    }

    // Every row is a card
    @Override
    public int getItemViewType(int position) {

        return 1;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {

        // Use correct type of ViewHolder
        CardViewHolder cardHolder = (CardViewHolder) holder;

        // getItemViewType() always returns 1, so the empty-holder branch is never reached.
        if (getItemViewType(position) == 1) {

            bindCard(position, cardHolder);
        } else if (getItemViewType(position) == 2) {
            bindEmptyHolder(cardHolder);
        }

    }

    private void bindCard(int position, CardViewHolder cardHolder) {

        // Transparent placeholder while loading, memory and disk caching, and RGB_565 decoding,
        // which uses two bytes per pixel and has no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        if (items.get(position).remote) {
            imageLoader.displayImage(items.get(position).path.toString(),
                    cardHolder.thumbnail, options);
            cardHolder.buttonLayout.setVisibility(View.VISIBLE);
            cardHolder.downloadButton.setImageResource(R.drawable.ic_file_download);
        }else {
            cardHolder.buttonLayout.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(
                    "file://" +
                            items.get(position).path.toString(),
                    cardHolder.thumbnail, options);
        }



        // The title, without ".png" and any "thumb_", is compared with selectedName ignoring case;
        // a match shows the button with the select icon even for a local item. The same name feeds
        // the card title: "n_blue_sky.png" gives "Blue sky", so a stripped name needs at least
        // three characters.
        String name = items.get(position).title;
        name = name.replace(".png", "");
        if (selectedName.equalsIgnoreCase(name.replace("thumb_", ""))) {
            cardHolder.buttonLayout.setVisibility(View.VISIBLE);
            cardHolder.downloadButton.setImageResource(R.drawable.ic_select_photo);
        } else {
            if (!items.get(position).remote) {
                cardHolder.buttonLayout.setVisibility(View.INVISIBLE);
            }
        }
        // selectedIndex is a position, not an item, and is static. It therefore applies to
        // whichever adapter rebinds a row at that position.
        if (NotifyThemeListActivity.selectedIndex == position) {
            cardHolder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            cardHolder.selectionIcon.setVisibility(View.GONE);

        }

        // Title: the name without its two-character prefix, capitalized, underscores as spaces
        cardHolder.titleView.setText(Character.toUpperCase(name.replace("thumb_", "").substring(2).charAt(0)) + name.replace("thumb_", "").substring(3).replace("_", " "));


        // Positions are stored as strings and parsed back in onClick. Every rebind overwrites
        // them, so a recycled view carries its current row.
        cardHolder.thumbnail.setTag(position + "");
        cardHolder.downloadButton.setTag(position+"");


    }

    private void bindEmptyHolder(CardViewHolder cardHolder) {


    }

    /**
     * Its fields are filled in onCreateViewHolder, not in this constructor.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout cardLayout;
        ImageView thumbnail,selectionIcon;
        CustomTextView titleView;
        LinearLayout buttonLayout;
        ImageButton downloadButton;
        public CardViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivCard:

                // Only local items can be picked: the static index and the activity are updated,
                // and every row rebinds so the previous selection icon disappears.
                int pos = Integer.parseInt(view.getTag() + "");
                if (!items.get(pos).remote) {
                    NotifyThemeListActivity.selectedIndex = pos;
                    ((NotifyThemeListActivity) context).onThemeSelected(items.get(pos).path);
                    notifyDataSetChanged();
                }

                break;
            case R.id.ivBtnCard:
                pos = Integer.parseInt(view.getTag() + "");
                // Only remote items start a download. The activity gets the title without "
                // Theme", lowercased, and the row position, which is also the index into the
                // owning fragment's themes list.
                if (items.get(pos).remote) {
                    ((NotifyThemeListActivity) context).downloadTheme(items.get(pos).title.replace(" Theme", "").toLowerCase(), pos);
                }
                break;
        }
    }
}

/*
 * Shows the first album's photos in a grid of cells one third of the screen width tall, scaling
 * each cell in when it first appears. Selection is kept on the photo objects themselves: a
 * non-negative position field means selected. Tapping the overlay toggles that field and takes the
 * next order number from PreferenceManager's stored counter. bindPhoto redraws the mark from the
 * field, so recycled cells show the state of the photo they now hold. The static selectedCount
 * goes up or down by one per tap.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of the photos of the first album in AppUtils.albums; selection state lives in each image's
 * selectionOrder, not in the adapter.
 */
public class WeekPhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The photo count, taken when the adapter is made (the album is in albums by then); once
     * highestPosition reaches the last photo, animateEntrance locks the entry animation.
     */
    int itemCount = 0;

    private static final Interpolator interpolator = new DecelerateInterpolator();
    private int highestPosition = 0;
    private boolean animationLocked = false;
    ImageLoader imageLoader;
    /**
     * Static, so the tally is shared by every instance and outlives any one adapter. Only onClick
     * changes it here, by one per tap.
     */
    public static int selectedCount = 0;
    private Context context;

    public WeekPhotoGridAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // getItemCount reads AppUtils.albums, so the first album must already be present when the
        // adapter is built.
        itemCount = getItemCount();
    }


    @Override
    public int getItemCount() {

        // Requires albums to hold at least one track; the first track's image list is the
        // data source.
        return AppUtils.albums.get(0).photos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        bindPhoto(position, photoViewHolder);
    }

    private void bindPhoto(int position, final PhotoViewHolder photoHolder) {

        // considerExifParams(true) is an extra option beyond the theme adapter's settings; RGB_565
        // keeps the memory used per grid cell low.
        imageLoader.displayImage(AppUtils.albums.get(0).photos.get(position).uri.toString(), photoHolder.photoView,new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());


        // The overlay carries its holder so onClick can look up the row through
        // getAdapterPosition.
        photoHolder.selectionOverlay.setTag(photoHolder);
        animateEntrance(photoHolder);

        // This is raised after animateEntrance has checked it, so the lock falls on the first bind
        // after the last photo has been bound.
        if (highestPosition < position) {
            highestPosition = position;
        }


        // a non-negative selection order marks the photo as selected
        if (AppUtils.albums.get(0).photos.get(position).position >=0) {
            // Both branches set the icon and overlay, so a recycled cell never keeps the previous
            // photo's mark. The overlay colour is black at partial alpha, dimming a selected
            // photo.
            photoHolder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            photoHolder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            photoHolder.selectionIcon.setImageBitmap(null);
            photoHolder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.row_photo_list, viewGroup, false);

        PhotoViewHolder vHolder = new PhotoViewHolder(v);

        vHolder.gridCell = (FrameLayout)v.findViewById(R.id.flGridCell);
        vHolder.photoView = (ImageView)v.findViewById(R.id.ivPhoto);
        // The height is a third of the screen width, e.g. 360px on a 1080px screen. The same
        // params object is given to the overlay so it covers the photo exactly.
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(AppUtils.getScreenWidth()/3));
        vHolder.photoView.setLayoutParams(photoParams);
        vHolder.selectionOverlay = (ImageView)v.findViewById(R.id.ivSelection);
        vHolder.selectionOverlay.setOnClickListener(this);
        vHolder.selectionOverlay.setLayoutParams(photoParams);
        vHolder.selectionIcon =(ImageView)v.findViewById(R.id.ivSelectionIcon);

        return vHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSelection:
                PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
                // Selected photos are cleared to -1 and the count drops. Otherwise the photo gets
                // the next order number.
                if (AppUtils.albums.get(0).photos.get(holder.getAdapterPosition()).position  >=0) {
                    AppUtils.albums.get(0).photos.get(holder.getAdapterPosition()).position  =-1;
                    selectedCount--;
                    holder.selectionIcon.setImageBitmap(null);
                    holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);

                } else {

                    // the stored counter gives the next selection order
                    int counter = PreferenceManager.getCounter();
                    // Example: a stored counter of 7 gives this photo 7 and stores 8. Deselecting
                    // does not lower the counter, so order numbers keep rising.
                    AppUtils.albums.get(0).photos.get(holder.getAdapterPosition()).position = counter;
                    PreferenceManager.setCounter(counter + 1);
                    selectedCount++;
                    holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
                    holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));



                }
                break;
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoViewHolder(View v) {
            super(v);
        }
        FrameLayout gridCell;
        ImageView photoView;
        ImageView selectionOverlay;
        ImageView selectionIcon;

    }

    private void animateEntrance(PhotoViewHolder holder) {
        if (!animationLocked) {

            // Same lock as in the video list: the check runs against the previous highest
            // position, so the row bound right after the last photo still animates.
            if (highestPosition == itemCount - 1) {

                setAnimationLocked(true);
            }

            // The whole cell, overlay included, starts at scale 0 and grows to full size over
            // 200ms after a 500ms delay.
            holder.gridCell.setScaleY(0);
            holder.gridCell.setScaleX(0);
            holder.gridCell.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(interpolator)
                    .setStartDelay(500)
                    .start();
        }
    }

    public void setAnimationLocked(boolean animationLocked) {

        this.animationLocked = animationLocked;

    }
}

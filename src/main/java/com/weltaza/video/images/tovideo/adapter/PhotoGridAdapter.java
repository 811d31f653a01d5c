/*
 * Shows the shared photo list AppUtils.instagramItems as a grid whose photos are a third of the
 * screen width tall, and lets the user toggle each photo's selection. A photo counts as selected
 * when its selectionOrder is zero or more. Tapping its overlay either sets the order to -1 or
 * assigns the next value of a counter kept by PreferenceManager, and the static selectedCount is
 * kept in step. Cells grow in with a scale animation until the highest bound position reaches the
 * last photo, after which animateEntry stops animating.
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

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener {
    /**
     * Static, so every instance shares it; onClick is the only code in this class that changes it.
     */
    public static int selectedCount = 0;
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * The photo count, taken when the adapter is made (the list is filled before that); once
     * maxPosition reaches the last photo, animateEntry pauses the entry animation.
     */
    int itemCount = 0;
    /**
     * The highest position bound so far. It only ever grows, and animateEntry compares it with
     * itemCount.
     */
    private int maxPosition = 0;
    private Context context;
    /**
     * Set to true by animateEntry; only a call to setAnimationPaused can set it back to false.
     */
    private boolean animationPaused = false;
    ImageLoader imageLoader;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo, selection, selectionIcon;
        FrameLayout cell;


        public PhotoViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override


    public int getItemViewType(int position) {
        return 0;
    }

    public PhotoGridAdapter(Context context, ImageLoader imageLoader) {

        this.context = context;


        this.imageLoader = imageLoader;

        itemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list on every call, unlike itemCount, which is read once.
        return AppUtils.instagramItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindPhoto(position, (PhotoViewHolder) holder);


    }


    private void bindPhoto(int position, final PhotoViewHolder holder) {


        imageLoader.displayImage(AppUtils.instagramItems.get(position).path.toString(), holder.photo, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());

        // The overlay's tag is the holder itself, so onClick can find the row through the holder's
        // adapter position instead of through a stored index.
        holder.selection.setTag(holder);
        // animateEntry runs before maxPosition is raised, so its pause check sees the highest
        // position bound before this one.
        animateEntry(holder);
        if (maxPosition < position) {
            maxPosition = position;

        }

        // A non-negative order marks the photo as selected
        if (AppUtils.instagramItems.get(position).selectionOrder >= 0) {

            holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.selection.setBackgroundColor(Color.parseColor("#66000000"));

        } else {

            // Both the icon and the tint are cleared because holders are reused, so a recycled
            // cell does not keep another photo's selected look.
            holder.selectionIcon.setImageBitmap(null);
            holder.selection.setBackgroundColor(Color.TRANSPARENT);
        }


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder vh = null;

        PhotoViewHolder photoViewHolder;

        View v = LayoutInflater.from(context).inflate(R.layout.row_photo_list, parent, false);
        photoViewHolder = new PhotoViewHolder(v);
        photoViewHolder.cell = (FrameLayout) v.findViewById(R.id.flGridCell);
        photoViewHolder.photo = (ImageView) v.findViewById(R.id.ivPhoto);
        // A single LayoutParams object sizes both the photo and the selection overlay, so the
        // overlay covers the photo. Its height is a third of the screen width: 360 px on a screen
        // 1080 px wide.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth() / 3);
        photoViewHolder.photo.setLayoutParams(param);
        photoViewHolder.selection = (ImageView) v.findViewById(R.id.ivSelection);
        photoViewHolder.selection.setOnClickListener(this);
        photoViewHolder.selection.setLayoutParams(param);
        photoViewHolder.selectionIcon = (ImageView) v.findViewById(R.id.ivSelectionIcon);
        vh = photoViewHolder;


        return vh;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivSelection:

                PhotoViewHolder photoViewHolder = (PhotoViewHolder) view.getTag();
                // getAdapterPosition() is used here as the holder's position in instagramItems.
                if (AppUtils.instagramItems.get(photoViewHolder.getAdapterPosition()).selectionOrder >= 0) {

                    AppUtils.instagramItems.get(photoViewHolder.getAdapterPosition()).selectionOrder = -1;
                    selectedCount--;
                    photoViewHolder.selectionIcon.setImageBitmap(null);
                    photoViewHolder.selection.setBackgroundColor(Color.TRANSPARENT);

                } else {
                    // Selected photos remember the order in which they were picked
                    int counter = PreferenceManager.getCounter();

                    AppUtils.instagramItems.get(photoViewHolder.getAdapterPosition()).selectionOrder = counter;

                    // The counter advances on every pick and is not reduced on a deselect, so
                    // orders only increase and can have gaps: starting at 0, picking A, B and C
                    // and then dropping B leaves A at 0 and C at 2.
                    PreferenceManager.setCounter(counter + 1);
                    selectedCount++;

                    photoViewHolder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
                    photoViewHolder.selection.setBackgroundColor(Color.parseColor("#66000000"));

                }
                break;
        }

    }



    private void animateEntry(PhotoViewHolder holder) {
        if (!animationPaused) {

            // With 9 photos the check is maxPosition == 8. Binding position 8 animates that cell
            // and then raises maxPosition to 8, so the next bind animates once more and sets the
            // pause. With one photo the first bind pauses at once; with no photos the value -1 is
            // never reached.
            if(maxPosition==itemCount-1)
            {
                setAnimationPaused(true);
            }
            holder.cell.setScaleY(0);
            holder.cell.setScaleX(0);
            // Each cell starts at zero scale and grows to full size over 200 ms after a 500 ms
            // delay, slowing down through the shared DecelerateInterpolator.
            holder.cell.animate().scaleY(1).scaleX(1).setDuration(200).setInterpolator(interpolator).setStartDelay(500).start();
        }


    }


    public void setAnimationPaused(boolean animationPaused) {
        this.animationPaused = animationPaused;
    }


}

/*
 * Binds the shared Instagram list to grid cells and toggles picks when a cell is tapped. Each
 * cell's overlay carries its holder as a tag. onClick uses the holder's adapter position to switch
 * selectionOrder between -1 and the next value of the persisted counter, then updates
 * selectedTotal, AppUtils.progress and the activity title. Cells scale in as they are bound until
 * the last index has been reached.
 */
package com.weltaza.video.images.tovideo.instagram;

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

public class InstaPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{

    /**
     * Snapshot of the list size taken in the constructor; it does not follow later changes to the
     * list, and animateIn compares against it.
     */
    int itemCount = 0;
    private Context context;
    /**
     * Static, so the count is shared by all adapter instances; only onClick changes it.
     */
    public static int selectedTotal = 0;
    private int maxPosition = 0;
    private boolean animationSuppressed = false;
    private static final Interpolator interpolator = new DecelerateInterpolator();
    ImageLoader imageLoader;

    public InstaPhotoAdapter(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
        // getItemCount reads the shared list, so this stores the size at the moment the adapter is
        // built.
        itemCount = getItemCount();
    }

    @Override
    public int getItemCount()
    {
        return AppUtils.instagramItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        // getItemViewType(int) always returns 1, so bindPhoto always runs and the placeholder
        // branch is never reached.
        if (getItemViewType(position) == 1)
        { // current position has image
            bindPhoto(position, photoHolder);
        } else if (getItemViewType(position) == 2)
        {
            bindPlaceholder(photoHolder);
        }
    }

    private void bindPhoto(final int position, final PhotoViewHolder holder)
    {
        // Passing options replaces the loader's default options for this call, so cells show
        // transparent while loading and do not use the 400 ms fade-in.
        imageLoader.displayImage(AppUtils.instagramItems.get(position).path, holder.photoView,
                new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());

        // Set again on every bind because holders are recycled; onClick finds the holder through
        // this tag.
        holder.selectionOverlay.setTag(holder);
        // animateIn runs before maxPosition is updated. With 10 items, binding index 9 animates
        // and sets maxPosition to 9; the next bind sees 9 == itemCount - 1, suppresses later
        // animations, but still animates that one cell.
        animateIn(holder); // For load animation of grid item.
        if (maxPosition < position)
        { // maxPosition tracks the furthest position bound so far,
            // animateIn(...) uses it to stop animating after the last item
            maxPosition = position;
        }

        // The look is rebuilt from the list on every bind, because a recycled cell still shows its
        // previous photo's state; picked cells get a semi-transparent black overlay.
        if (AppUtils.instagramItems.get(position).selectionOrder >= 0)
        {
            holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
            holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
        } else
        {
            holder.selectionIcon.setImageBitmap(null);
            holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        PhotoViewHolder holder = null;

        // Only view type 1 is inflated; any other type returns a null holder.
        if (viewType == 1)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.row_photo_list, parent, false);
            holder = new PhotoViewHolder(view);

            holder.cellLayout = (FrameLayout) view.findViewById(R.id.flGridCell);
            holder.photoView = (ImageView) view.findViewById(R.id.ivPhoto);
            // The photo and the overlay share one params object, so both get the same height of
            // screen width / 3.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.getScreenWidth() / 3);
            holder.photoView.setLayoutParams(params);
            holder.selectionOverlay = (ImageView) view.findViewById(R.id.ivSelection);
            // The adapter itself handles taps on every overlay.
            holder.selectionOverlay.setOnClickListener(this);
            holder.selectionOverlay.setLayoutParams(params);
            holder.selectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
        }

        return holder;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        FrameLayout cellLayout;
        ImageView photoView;
        ImageView selectionOverlay;
        ImageView selectionIcon;

        public PhotoViewHolder(View view)
        {
            super(view);
        }
    }

    private void bindPlaceholder(PhotoViewHolder holder)
    {
    }

    @Override
    public int getItemViewType(int position)
    {
        return 1;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.ivSelection)
        {
            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
            if (AppUtils.instagramItems.get(holder.getAdapterPosition()).selectionOrder >= 0)
            {
                AppUtils.instagramItems.get(holder.getAdapterPosition()).selectionOrder = -1;
                selectedTotal--;
                holder.selectionIcon.setImageBitmap(null);
                holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
                --AppUtils.progress;
                InstaMainActivity.updateTitle();
            } else
            {
                // The persisted counter supplies rising pick orders. For example, counter 5 gives
                // this photo order 5 and stores 6. Unpicking does not lower the counter, so gaps
                // remain, and the later sort uses only relative order.
                int currentPos = PreferenceManager.getCounter();
                AppUtils.instagramItems.get(holder.getAdapterPosition()).selectionOrder = currentPos;
                PreferenceManager.setCounter(++currentPos);
                selectedTotal++;
                holder.selectionIcon.setImageResource(R.drawable.ic_select_photo);
                holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
                ++AppUtils.progress;
                InstaMainActivity.updateTitle();
            }
        }
    }

    /**
     * Scales the cell from 0 to full size over 200 ms after a 500 ms delay, until suppressed.
     */
    private void animateIn(PhotoViewHolder holder)
    {
        if (!animationSuppressed)
        {
            if (maxPosition == itemCount - 1)
            { // If you've hit the last item, suppress further animations
                setAnimationSuppressed(true);
            }
            holder.cellLayout.setScaleY(0);
            holder.cellLayout.setScaleX(0);
            holder.cellLayout.animate().scaleY(1).scaleX(1).setDuration(200).setInterpolator(interpolator)
                    .setStartDelay(500).start();
        }
    }

    /**
     * Once set to true, no later bind scales its cell in.
     */
    public void setAnimationSuppressed(boolean state)
    {
        animationSuppressed = state;
    }
}

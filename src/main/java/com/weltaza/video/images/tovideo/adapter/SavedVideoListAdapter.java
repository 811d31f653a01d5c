/*
 * Shows saved videos as centered 320dp cards in a RecyclerView, each with a thumbnail, a title,
 * and share and delete buttons. setVideos replaces the list and its count, which bindVideo and
 * animateEntrance then read. Each bind loads the thumbnail asynchronously, chooses between the
 * content panel and the add panel, and tags the clickable views with the row index. One onClick
 * handler turns that tag back into an index. It then shares the video through MainActivity, opens
 * VideoViewActivity, or confirms a delete that removes the file and its media entry and then tells
 * the VideoListFragment callback.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.VideoViewActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.images.tovideo.item.ImageChoice;
import com.weltaza.video.images.tovideo.pager.VideoListFragment;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the videos saved under the app folder.
 */

public class SavedVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Backing list. setVideos stores the caller's list itself rather than a copy, so the count and
     * every bind read that same list.
     */
    ArrayList<ImageChoice> videos = new ArrayList<>();
    /**
     * Row count captured by setVideos and compared with highestPosition in animateEntrance. Until
     * setVideos runs it is 0, so the check is against -1 and the animation never locks.
     */
    int itemTotal = 0;

    /**
     * One interpolator is shared by every entrance animation, so each scale-up starts fast and
     * eases out.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Largest position bound so far. bindVideo raises it only after animateEntrance has checked
     * it.
     */
    private int highestPosition = 0;
    /**
     * Once true, animateEntrance does nothing; only setAnimationLocked changes it.
     */
    private boolean animationLocked = false;
    ImageLoader imageLoader;
    /**
     * Told deleteVideo(position) after a confirmed delete, whether or not a file was removed.
     */
    VideoListFragment callback;

    private Context context;

    public SavedVideoListAdapter(Context context, ImageLoader imageLoader, VideoListFragment callback) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.callback = callback;

    }

    /**
     * itemTotal is taken from the new list before notifyDataSetChanged, so the binds that follow
     * compare against the new count.
     */
    public void setVideos(ArrayList<ImageChoice> videos) {

        this.videos = videos;
        itemTotal = getItemCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        bindVideo(position, videoViewHolder);
    }

    private void bindVideo(int position, final VideoViewHolder videoHolder) {
        Uri uri = videos.get(position).uri;
        // The thumbnail is decoded with power-of-two subsampling in full ARGB_8888 colour, cached
        // in memory and on disk, and requested after a 100ms delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)

                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();

        // The image is set in the success callback rather than passed a view; the row starts empty
        // and takes only the image of the video it shows now, so a late or failed load of an
        // earlier position leaves no wrong thumbnail on a recycled holder.
        videoHolder.thumbUri = uri.toString();
        videoHolder.thumbView.setImageBitmap(null);
        // NonViewAware gives the loader a 320x280dp target with CROP scaling instead of an
        // ImageView, so the bitmap arrives only through the listener below.
        imageLoader.displayImage(uri.toString(),
                new com.nostra13.universalimageloader.core.imageaware.NonViewAware(new com.nostra13.universalimageloader.core.assist.ImageSize(AppUtils.dpToPx(320),AppUtils.dpToPx(280)), com.nostra13.universalimageloader.core.assist.ViewScaleType.CROP), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The holder may have been rebound to another video while this load ran. thumbUri
                // then holds the newer URI and this bitmap is dropped.
                if (!imageUri.equals(videoHolder.thumbUri))
                    return;
                videoHolder.thumbView.setImageBitmap(loadedImage);
                videoHolder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        String filename = videos.get(position).title;
        // Both panels are reset first because a recycled holder may have shown the other one. The
        // add panel replaces the content only when the network is available and the item is
        // enabled.
        videoHolder.contentView.setVisibility(View.VISIBLE);
        videoHolder.addView.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(context)) {
            if (videos.get(position).enabled) {
                videoHolder.contentView.setVisibility(View.GONE);
                videoHolder.addView.setVisibility(View.VISIBLE);

            }
        }

        // Every ".mp4" in the title is removed, so "trip.mp4" shows as "trip".
        videoHolder.titleView.setText(""+filename.replace(".mp4", ""));

        // The index is stored as a string and parsed back in onClick, so a click uses the index
        // from this holder's latest bind.
        videoHolder.thumbView.setTag(""+position);
        videoHolder.deleteButton.setTag(""+position);
        videoHolder.shareButton.setTag(""+position);

        animateEntrance(videoHolder);

        // Trace with 5 items: binding position 4 still animates and then sets highestPosition to
        // 4. The next bind sees 4 == itemTotal - 1, locks, and animates that row too. Later binds
        // do not animate.
        if (highestPosition < position) {
            highestPosition = position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.row_cardvideo_list, viewGroup, false);

        VideoViewHolder vHolder = new VideoViewHolder(v);
        vHolder.cardView = (CardView) v.findViewById(R.id.card_view);
        // The card is a fixed 320dp wide, with equal side margins of half the leftover width so it
        // sits centered. On a 1080px screen at density 3, 320dp is 960px and each margin is 60px.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(320), FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = (AppUtils.getScreenWidth() - AppUtils.dpToPx(320)) / 2;
        int cardGravity = Gravity.CENTER_VERTICAL;
        cardParams.gravity = cardGravity;
        int topMargin = AppUtils.dpToPx(8);
        cardParams.setMargins(margin, topMargin, margin, topMargin);

        vHolder.cardView.setLayoutParams(cardParams);

        vHolder.thumbView = (ImageView) v.findViewById(R.id.ivVideoThumb);
        // The three clickable views share this adapter as their listener; onClick tells them apart
        // by view id.
        vHolder.thumbView.setOnClickListener(this);
        vHolder.titleView = (CustomTextView) v.findViewById(R.id.tvVideoTitle);
        vHolder.addView = (LinearLayout) v.findViewById(R.id.ll_addView);
        vHolder.contentView = (LinearLayout) v.findViewById(R.id.ll_contentView);
        vHolder.deleteButton = (ImageButton) v.findViewById(R.id.ivBtnDelete);
        vHolder.deleteButton.setOnClickListener(this);
        vHolder.shareButton = (ImageButton) v.findViewById(R.id.ivBtnShare);
        vHolder.shareButton.setOnClickListener(this);

        return vHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every holder is a VideoViewHolder and the cast in
        // onBindViewHolder holds.
        return 0;
    }

    @Override
    public void onClick(View v) {
        int position  = Integer.parseInt(""+v.getTag());
        switch (v.getId()) {
            case R.id.ivBtnShare:
                String videoPath  = videos.get(position).subtitle;
                ((MainActivity) context).shareVideo(videoPath);
                break;
            case R.id.ivBtnDelete:
                if (context != null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme);
                    dialogBuilder.setMessage("Are you sure to delete this video?");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is read when OK is pressed, using the index captured at
                            // click time.
                            String videoPath = videos.get(position).subtitle;

                            Uri uriVideos = videos.get(position).uri;

                            // The media store entry is deleted only when the file existed, and a
                            // failure there is only printed. callback.deleteVideo runs either way,
                            // so the row is dropped even if the file was already gone.
                            File videoFile = new File(videoPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                                try {

                                    context.getContentResolver().delete(uriVideos,null,null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            callback.deleteVideo(position);
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = dialogBuilder.create();
                    dialog.show();

                    // The size is changed after show(), from a copy of the current attributes, so
                    // only width, height and margin change. In the narrow case, a 480px screen at
                    // density 1.5 gives 8dp = 12px and a margin fraction of 0.025.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    // On screens at least 720px wide the dialog is a fixed 320dp; on narrower
                    // screens it is full width with an 8dp margin, given as a fraction of the width.
                    if (AppUtils.getScreenWidth() >= 720) {
                        layoutParams.width = AppUtils.dpToPx(320);
                    } else {
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.horizontalMargin = AppUtils.dpToPx(8) / (float) AppUtils.getScreenWidth();
                    }
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);
                }

                break;
            case R.id.ivVideoThumb:
                String videoUrl = videos.get(position).subtitle;
                // Opens the player with the subtitle path as the "videourl" extra and "main" as
                // "fromactivity".
                Intent intent = new Intent(context, VideoViewActivity.class);
                intent.putExtra("videourl", videoUrl);
                intent.putExtra("fromactivity", "main");
                context.startActivity(intent);
                break;
        }
    }

    /**
     * The views are looked up once in onCreateViewHolder. thumbUri records the URI last requested
     * for this holder, checked by the load callback.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoViewHolder(View v) {
            super(v);
        }

        CustomTextView titleView;
        ImageView thumbView;
        LinearLayout addView;
        LinearLayout contentView;
        ImageButton deleteButton;
        ImageButton shareButton;
        CardView cardView;
        String thumbUri;
    }

    private void animateEntrance(VideoViewHolder holder) {
        if (!animationLocked) {

            if (highestPosition == itemTotal - 1) {

                setAnimationLocked(true);
            }

            // Scale starts at 0, so after a 500ms delay the thumbnail grows to full size over
            // 200ms.
            holder.thumbView.setScaleY(0);
            holder.thumbView.setScaleX(0);
            holder.thumbView.animate()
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

/*
 * Shows every draft folder named in the static VideoFolderFragment.albumFolders as a centred card
 * with the folder name and a thumbnail. The thumbnail comes from the draft's first frame file on
 * external storage. Taps on the thumbnail ask the fragment to prepare that draft. Taps on delete
 * confirm in a dialog, then have the fragment delete the folder, drop the name from the shared
 * list and rebind all rows. Both tap paths find their draft through the position string tagged on
 * the view during binding, so a rebind must follow any change to the list. Thumbnails scale in as
 * rows bind until the animation lock is set.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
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
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.pager.VideoFolderFragment;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class VideoListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	private static final Interpolator interpolator = new DecelerateInterpolator();

	/* Video list view holder */
	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		CardView card;
		CustomTextView titleText;
		ImageButton deleteButton;
		ImageButton shareButton;
		/**
		 * The image URI this holder currently expects; load callbacks for any other URI are
		 * dropped.
		 */
		String thumbUri;

		public VideoViewHolder(View itemView) {
			super(itemView);
		}
	}

	ImageLoader imageLoader;
	private Context context;

	/**
	 * Captured once in the constructor and not refreshed after deletions; only animateIn reads it.
	 */
	int itemCount = 0;
	VideoFolderFragment draftStore;

	/**
	 * Highest position bound so far, raised after each row's animation check.
	 */
	private int maxPosition = 0;
	private boolean animationsLocked = false;

	/* Adapter constructor */
	public VideoListAdapter(Context context, ImageLoader imageLoader,
			VideoFolderFragment draftStore) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.draftStore = draftStore;
		itemCount = getItemCount();
	}

	/* Total number of draft folders */
	@Override
	public int getItemCount() {
		// Reads the static list directly, so any change to it must be followed by a notify call
		// for the rows to stay in step.
		return VideoFolderFragment.albumFolders.size();
	}

	/* Populate the list item views */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		VideoViewHolder videoHolder = (VideoViewHolder) holder;
		bindVideo(i, videoHolder);
	}

	/*
	 * To bind the video list items
	 */
	@SuppressWarnings("deprecation")
	private void bindVideo(int i, final VideoViewHolder videoHolder) {

		// IN_SAMPLE_POWER_OF_2 decodes with a power-of-two sample size, so a large frame shrinks
		// by 2, 4, 8 and so on; loading starts 100 ms after the request.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.color.trans)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(100).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
		// Any exception while building the path or starting the load is swallowed, and binding
		// still goes on to the title and tags.
		try {
			String imageUri = "file://"
					+ Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ context.getResources()
							.getString(R.string.app_folder_name) + "/"
					+ VideoFolderFragment.albumFolders.get(i)
					+ "/frame_00001.jpg";
			// Loads into a NonViewAware target and sets the bitmap in the callback; the row starts
			// empty and takes only the image of the draft it shows now, so a recycled holder shows
			// no late image from an earlier position.
			videoHolder.thumbUri = imageUri;
			videoHolder.thumbnail.setImageBitmap(null);
			// The target has no view, so the library doesn't set the bitmap itself. The char
			// literal given as the height is widened to its int code point and used as dp.
			imageLoader.displayImage(imageUri, new NonViewAware(
					new ImageSize(AppUtils.dpToPx(320),
							AppUtils.dpToPx('\u0118')),
					ViewScaleType.CROP), options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingComplete(String loadedUri, View view, Bitmap loadedImage) {
					if (!loadedUri.equals(videoHolder.thumbUri))
						return;
					// CENTER_CROP fills the thumbnail view and crops what overflows.
					videoHolder.thumbnail.setImageBitmap(loadedImage);
					videoHolder.thumbnail
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		} catch (Exception e) {

		}
		videoHolder.titleText
				.setText(""
						+ VideoFolderFragment.albumFolders
								.get(i));
		// Both clickable views carry the row index as a string for onClick.
		videoHolder.thumbnail.setTag("" + i);
		videoHolder.deleteButton.setTag("" + i);
		animateIn(videoHolder);
		// Raised only after animateIn has run, so the lock check sees the previous maximum.
		if (maxPosition < i) {
			maxPosition = i;
		}
	}

	/* Inflate list item row layouts */
	@SuppressWarnings("deprecation")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = null;
		RecyclerView.ViewHolder viewHolder = null;
		view = LayoutInflater.from(this.context).inflate(
				R.layout.row_cardvideo_list, parent, false);
		viewHolder = new VideoViewHolder(view);
		((VideoViewHolder) viewHolder).card = (CardView) view
				.findViewById(R.id.card_view);
		// The card is 320 dp wide and centred by equal side margins: if dpToPx(320) is 960 on a
		// 1080 px screen, each margin is 60 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				AppUtils.dpToPx(320),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		int leftMargin = (AppUtils.getScreenWidth() - AppUtils
				.dpToPx(320)) / 2;
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(leftMargin, AppUtils.dpToPx(8), leftMargin,
				AppUtils.dpToPx(8));
		((VideoViewHolder) viewHolder).card.setLayoutParams(params);

		((VideoViewHolder) viewHolder).thumbnail = (ImageView) view
				.findViewById(R.id.ivVideoThumb);
		((VideoViewHolder) viewHolder).thumbnail.setOnClickListener(this);
		((VideoViewHolder) viewHolder).titleText = (CustomTextView) view
				.findViewById(R.id.tvVideoTitle);

		((VideoViewHolder) viewHolder).deleteButton = (ImageButton) view
				.findViewById(R.id.ivBtnDelete);
		((VideoViewHolder) viewHolder).deleteButton.setOnClickListener(this);
		((VideoViewHolder) viewHolder).shareButton = (ImageButton) view
				.findViewById(R.id.ivBtnShare);
		((VideoViewHolder) viewHolder).shareButton
				.setVisibility(View.GONE);

		return viewHolder;
	}

	/* To check the item view type */
	@Override
	public int getItemViewType(int position) {
		// A single view type, so every holder is a VideoViewHolder.
		return 0;
	}

	/* Handle clicks on thumbnails and delete buttons */
	@Override
	public void onClick(View v) {

		// Both the thumbnail and the delete button carry the position tag, so parsing it holds for
		// either id.
		final int position = Integer.parseInt("" + v.getTag());
		AlertDialog.Builder builder;
		switch (v.getId()) {
		case R.id.ivVideoThumb:
            // The fragment is handed the folder name, not the position.
            draftStore.startPreparation(VideoFolderFragment.albumFolders
                    .get(position));
			break;
		case R.id.ivBtnDelete:
			if (context != null) {

				builder = new AlertDialog.Builder(context, R.style.AppTheme);
				builder.setMessage("Are you sure to delete this draft ?");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {

								// position was captured at tap time. The folder is deleted through
								// the fragment before its name leaves the list, then the full
								// rebind renumbers every row's tag.
								draftStore
										.deleteFolder(VideoFolderFragment.albumFolders.get(position));
								VideoFolderFragment.albumFolders.remove(position);
								notifyDataSetChanged();
								Toast.makeText(context,"Story Deleted Successfully",Toast.LENGTH_SHORT).show();
								dialogInterface.dismiss();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});

				// Attributes are changed after show, starting from a copy of the current ones so
				// only width, height and margin differ.
				Dialog dialog = builder.create();
				dialog.show();
				WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
				wmlp.copyFrom(dialog.getWindow().getAttributes());

				// Wide screens get a fixed-width dialog; narrower ones fill the width with a small
				// margin, given as a fraction of the width.
				if (AppUtils.getScreenWidth() >= 720) {
					wmlp.width = AppUtils.dpToPx(320);
				} else {
					wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
					// Casting to float keeps the fraction, which integer division would turn into
					// 0: 24 px on a 700 px screen gives about 0.034.
					wmlp.horizontalMargin = AppUtils.dpToPx(8) / (float) AppUtils.getScreenWidth();
				}
				wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(wmlp);
			}
			break;
		}
	}

	private void animateIn(VideoViewHolder holder) {

		if (animationsLocked)
			return;

		// With 3 drafts, binding rows 0, 1 and 2 sees maxPosition 0, 0 and 1 at check time, never
		// 2. The lock therefore takes hold on the next bind after that, and that bind still
		// animates.
		if (maxPosition == itemCount - 1) {
			setAnimationsLocked(true);
		}
		// Only the thumbnail scales, not the whole card.
		holder.thumbnail.setScaleY(0);
		holder.thumbnail.setScaleX(0);
		holder.thumbnail.animate().scaleY(1).scaleX(1)
				.setDuration(200).setInterpolator(interpolator)
				.setStartDelay(500).start();
	}

	public void setAnimationsLocked(boolean animationsLocked) {
		this.animationsLocked = animationsLocked;
	}
}

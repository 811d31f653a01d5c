/*
 * Binds the photos of the album at albumIndex into grid cells and lets taps on a cell's overlay
 * toggle each photo's selection. A photo's position field carries its state. Selecting stamps it
 * with the next value of the counter kept by PreferenceManager, so the numbers record the order of
 * selection; deselecting writes -1. Each toggle moves selectedCount and AppUtils.progress together
 * and refreshes the static title of DisplayAlbumActivity. Cells scale in as they bind until the
 * animation lock is set.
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
import com.weltaza.video.images.tovideo.activity.DisplayAlbumActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the photos of one album from AppUtils.albums and toggles their selection; the
 * selected count and progress live in static state shared across adapters.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	/**
	 * Must index a real entry of AppUtils.albums whenever that list is non-empty.
	 */
	int albumIndex = 0;
	ImageLoader imageLoader;
	private Context context;
	/**
	 * Static, so it is shared by every instance, and this constructor doesn't reset it.
	 */
	public static int selectedCount = 0;
	private static final Interpolator interpolator = new DecelerateInterpolator();

	/**
	 * Highest position bound so far; animateIn compares it against maxPosition.
	 */
	private int lastBoundPosition = 0;
	private boolean animationsLocked = false;
	/**
	 * Nothing in this class assigns it. At its default 0 the lock check in animateIn needs
	 * lastBoundPosition to be −1, which never occurs, so animations then run until
	 * setAnimationsLocked(true) is called.
	 */
	int maxPosition = 0;

	/* Adapter constructor */
	public PhotoListAdapter(Context context, ImageLoader imageLoader,
			int albumIndex) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.albumIndex = albumIndex;
	}

	public static class PhotoViewHolder extends RecyclerView.ViewHolder {
		/* Photo list view holder */
		FrameLayout cell;
		ImageView photo, selection, selectionIcon;

		public PhotoViewHolder(View itemView) {
			super(itemView);
		}

	}

	/* Number of photos in the current album */
	@Override
	public int getItemCount() {

		// With no albums the count is 0; otherwise albumIndex must be a valid index into
		// albums.
		return AppUtils.albums.size() > 0 ? AppUtils.albums
				.get(albumIndex).photos.size() : 0;
	}

	/* Populate the list item views */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

		int TYPE_PHOTO = 1;
		int TYPE_HEADER = 2;
		PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

		if (getItemViewType(i) == TYPE_PHOTO) {
			bindPhoto(i, photoHolder);
		} else if (getItemViewType(i) == TYPE_HEADER) {
			bindHeader(photoHolder);
		}
	}

	/*
	 * To bind the photo list items
	 */
	@SuppressWarnings("deprecation")
	private void bindPhoto(int i, PhotoViewHolder photoHolder) {
		// considerExifParams applies the photo's EXIF orientation; RGB_565 keeps each decoded
		// pixel at 2 bytes.
		imageLoader.displayImage(AppUtils.albums.get(albumIndex).photos
				.get(i).uri.toString(), photoHolder.photo,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build());
		// The holder rides on the overlay's tag so onClick can ask it for its current adapter
		// position rather than trust the index it was bound with.
		photoHolder.selection.setTag(photoHolder);
		// animateIn reads lastBoundPosition before it is raised for this row.
		animateIn(photoHolder);
		if (lastBoundPosition < i) {
			lastBoundPosition = i;
		}

		// A position of zero or more means selected; -1 means not selected.
		if (AppUtils.albums.get(albumIndex).photos.get(i).position >= 0) {
			// Alpha 0x66 is 102 of 255, about 40% black over the photo.
			photoHolder.selectionIcon
					.setImageResource(R.drawable.ic_select_photo);
			photoHolder.selection.setBackgroundColor(Color
					.parseColor("#66000000"));

		} else {
			// Both branches set icon and overlay, so a recycled holder never keeps the previous
			// photo's selection look.
			photoHolder.selectionIcon.setImageBitmap(null);
			photoHolder.selection.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/* Inflate list item row layouts */
	@SuppressWarnings("deprecation")
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = null;
		RecyclerView.ViewHolder viewHolder = null;

		int TYPE_PHOTO = 1;

		if (viewType == TYPE_PHOTO) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.row_photo_list, parent, false);
			viewHolder = new PhotoViewHolder(view);
			((PhotoViewHolder) viewHolder).cell = (FrameLayout) view
					.findViewById(R.id.flGridCell);
			((PhotoViewHolder) viewHolder).photo = (ImageView) view
					.findViewById(R.id.ivPhoto);
			// Height is a third of the screen width, 360 px on a 1080 px screen; the same params
			// go to the overlay so it covers the photo exactly.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils.getScreenWidth() / 3);
			((PhotoViewHolder) viewHolder).photo.setLayoutParams(params);

			((PhotoViewHolder) viewHolder).selection = (ImageView) view
					.findViewById(R.id.ivSelection);
			((PhotoViewHolder) viewHolder).selection.setOnClickListener(this);
			((PhotoViewHolder) viewHolder).selection.setLayoutParams(params);

			((PhotoViewHolder) viewHolder).selectionIcon = (ImageView) view
					.findViewById(R.id.ivSelectionIcon);

		}
		return viewHolder;
	}

	/* To check the item view type */
	@Override
	public int getItemViewType(int position) {

		int TYPE_PHOTO = 1;
		return TYPE_PHOTO;
	}

	/* Header list item */
	private void bindHeader(PhotoViewHolder headerHolder) {
	}

	/* Handle clicks on photos: toggle their selection */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.ivSelection) {

			// getAdapterPosition gives the row's index at click time, so the toggle hits the right
			// photo even if the list shifted since binding.
			PhotoViewHolder photoHolder = (PhotoViewHolder) v.getTag();
			if (AppUtils.albums.get(albumIndex).photos
					.get(photoHolder.getAdapterPosition()).position >= 0) {
				AppUtils.albums.get(albumIndex).photos
						.get(photoHolder.getAdapterPosition()).position = -1;
				// Both selectedCount and AppUtils.progress drop by one before the title is
				// refreshed, and rise together in the other branch.
				selectedCount--;
				photoHolder.selectionIcon.setImageBitmap(null);
				photoHolder.selection.setBackgroundColor(Color.TRANSPARENT);
				AppUtils.progress--;
				DisplayAlbumActivity.updateTitle();
			} else {
				// With a stored counter of 7, this photo gets 7 and 8 is saved; deselecting later
				// doesn't give 7 back, so order numbers can have gaps.
				int counter = PreferenceManager.getCounter();
				AppUtils.albums.get(albumIndex).photos
						.get(photoHolder.getAdapterPosition()).position = counter;
				PreferenceManager
						.setCounter(++counter);
				selectedCount++;
				photoHolder.selectionIcon
						.setImageResource(R.drawable.ic_select_photo);
				photoHolder.selection.setBackgroundColor(Color
						.parseColor("#66000000"));
				AppUtils.progress++;
				DisplayAlbumActivity.updateTitle();

			}
		}
	}

	private void animateIn(PhotoViewHolder holder) {

		// Once locked, cells are left at whatever scale they have, with no reset.
		if (animationsLocked)
			return;

		if (lastBoundPosition == maxPosition - 1) {
			setAnimationsLocked(true);
		}
		// Starts from scale 0 and grows to full size over 200 ms after a 500 ms delay,
		// decelerating.
		holder.cell.setScaleY(0);
		holder.cell.setScaleX(0);
		holder.cell.animate().scaleY(1).scaleX(1)
				.setDuration(200).setInterpolator(interpolator)
				.setStartDelay(500).start();
	}

	public void setAnimationsLocked(boolean animationsLocked) {
		this.animationsLocked = animationsLocked;
	}
}

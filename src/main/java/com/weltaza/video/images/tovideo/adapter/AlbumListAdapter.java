/*
 * Backs a RecyclerView of albums: each row loads the album's thumbnail through the shared
 * ImageLoader, shows its bucket name on an alternating background, and shows a selection-count
 * badge. The constructor also refills the static AppUtils.selectedIndexes list. Badge counts come
 * from two places: the album's own count for the first two rows, and the matching entry of the
 * static AppUtils.albums for the rest. Both must be current before refresh or updateCount rebinds
 * the rows. A tap on a row's cell goes back to the hosting AlbumListActivity with that row's
 * position.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.AlbumListActivity;
import com.weltaza.video.images.tovideo.item.ImageData;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		View.OnClickListener {

	/* For Album view */
	ArrayList<ImageData> albums = new ArrayList<ImageData>();
	ImageLoader imageLoader;
	private Context context;

	/* Adapter constructor */
	public AlbumListAdapter(Context context, ImageLoader imageLoader,
			ArrayList<ImageData> arrAlbums) {
		this.context = context;
		this.imageLoader = imageLoader;

		// addAll copies the element references into this adapter's own list, so later adds or
		// removals on arrAlbums don't change the rows, while the ImageData objects themselves stay
		// shared with the caller.
		this.albums.addAll(arrAlbums);
		// selectedIndexes is static, so clearing it drops whatever any earlier screen stored
		// there.
		AppUtils.selectedIndexes.clear();
		/* Indexes 1, 11, 21, ... up to the first one past the album count */
		int index = 1;
		// The loop runs at most size − 1 times: 25 albums give 1, 11, 21, 31 (31 > 25 stops it),
		// while 0 or 1 album add nothing at all.
		for (int i = 1; i < albums.size(); i++) {
			AppUtils.selectedIndexes.add(index);
			if (index > albums.size())
				break;
			index += 10;
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Stores the count, which bindAlbum shows as the badge for rows 0 and 1 only.
	 */
	public void updateCount(int position, int count) {
		// position must be a valid index into albums; the whole list is rebound, not just this
		// row.
		albums.get(position).count = count;
		notifyDataSetChanged();
	}

	/**
	 * Its view fields are set by onCreateViewHolder after construction, not by this constructor.
	 */
	public static class AlbumViewHolder extends RecyclerView.ViewHolder {
		/* Album list view holder */
		FrameLayout countContainer;
		LinearLayout parentCell;
		LinearLayout cell;
		ImageView photo;
		CustomTextView nameText;
		CustomTextView countText;

		public AlbumViewHolder(View itemView) {
			super(itemView);
		}

	}

	/* Total number of albums */
	@Override
	public int getItemCount() {
		return albums.size();
	}


	/* Populate the list item views */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
		AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
		int TYPE_ALBUM = 1;
		int TYPE_HEADER = 2;
		// getItemViewType returns 1 for every position, so every row goes to bindAlbum and the
		// cast above always holds.
		if (getItemViewType(i) == TYPE_ALBUM) {
			bindAlbum(i, albumHolder);
		} else if (getItemViewType(i) == TYPE_HEADER) {
			bindHeader(albumHolder);
		}
	}

	/*
	 * To bind the album list items
	 */
	@SuppressWarnings("deprecation")
	private void bindAlbum(int i, AlbumViewHolder albumHolder) {
		// A corner radius of 1000 is far beyond half a thumbnail's side, so the corners round
		// fully. RGB_565 uses 2 bytes per pixel with no alpha. The transparent placeholder
		// replaces a recycled view's previous image while the new one loads.
		imageLoader.displayImage(albums.get(i).contentUri.toString(),
				albumHolder.photo, new DisplayImageOptions.Builder()
						.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(1000))
						.showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build());
		albumHolder.nameText.setText("" + albums.get(i).bucketName);
		// The position is stored as a string tag so onClick can parse it back into the index
		// passed to openAlbum.
		albumHolder.cell.setTag("" + i);
		// Even rows get the darker grey, odd rows the lighter one.
		if (i % 2 == 0) {
			albumHolder.parentCell.setBackgroundColor(Color
					.parseColor("#eae8e8"));
		} else {
			albumHolder.parentCell.setBackgroundColor(Color
					.parseColor("#f1f0f0"));
		}
		AppUtils.getScreenWidth();
		// Rows 0 and 1 take their badge from the album's own count once updateCount has set
		// it; all other rows look up AppUtils.albums by album id.
		switch (albums.get(i).count > 0 ? i : -1) {
		case 0:
		case 1:
			if (albums.get(i).count == 0) {

				albumHolder.countText.setText("");
				albumHolder.countContainer.setBackgroundColor(Color.TRANSPARENT);

			} else {
				albumHolder.countText
						.setText(""
								+ albums.get(i).count);
				albumHolder.countContainer
						.setBackgroundResource(R.drawable.album_select_countbg);
			}

			break;
		// Reached by every row from 2 on, and by rows 0 and 1 while their count is 0 or less.
		default:
			int iSize = AppUtils.albums.size();

			// The badge is cleared first so a recycled holder shows none when no entry of
			// AppUtils.albums matches this album.
			albumHolder.countText.setText("");
			albumHolder.countContainer.setBackgroundColor(Color.TRANSPARENT);
			if (iSize > 0) {
				// The scan doesn't stop at a match, so when several entries share the album id the
				// last one decides the badge.
				for (int j = 0; j < iSize; j++) {
					if (AppUtils.albums.get(j).albumId
							.equals(albums.get(i).bucketId)) {
						if (AppUtils.albums.get(j).count == 0) {
							albumHolder.countText.setText("");
							albumHolder.countContainer
									.setBackgroundColor(Color.TRANSPARENT);
						} else {
							albumHolder.countText
									.setText(""
											+ AppUtils.albums
													.get(j).count);

							albumHolder.countContainer
									.setBackgroundResource(R.drawable.album_select_countbg);
						}
					}
				}

			}
			break;

		}
	}

	/* Inflate list item row layouts */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = null;

		RecyclerView.ViewHolder viewHolder = null;
		int TYPE_ALBUM = 1;
		// Only type 1 is inflated; any other type would return a null holder, but getItemViewType
		// never yields one.
		if (viewType == TYPE_ALBUM) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.row_album_list, parent, false);
			viewHolder = new AlbumViewHolder(view);
			((AlbumViewHolder) viewHolder).parentCell = (LinearLayout) view
					.findViewById(R.id.llGridParentCell);
			((AlbumViewHolder) viewHolder).cell = (LinearLayout) view
					.findViewById(R.id.llGridCell);
			((AlbumViewHolder) viewHolder).cell.setOnClickListener(this);
			((AlbumViewHolder) viewHolder).photo = (ImageView) view
					.findViewById(R.id.ivAlbumPhoto);
			((AlbumViewHolder) viewHolder).nameText = (CustomTextView) view
					.findViewById(R.id.tvAlbumName);
			((AlbumViewHolder) viewHolder).countContainer = (FrameLayout) view
					.findViewById(R.id.flCount);
			((AlbumViewHolder) viewHolder).countText = (CustomTextView) view
					.findViewById(R.id.tvCount);

		}
		return viewHolder;
	}

	/* To check the item view type */
	@Override
	public int getItemViewType(int position) {

		int TYPE_ALBUM = 1;
		return TYPE_ALBUM;
	}

	/* Header list item */
	private void bindHeader(AlbumViewHolder headerHolder) {
	}

	/* Handle clicks on albums */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The context must be an AlbumListActivity for this cast to succeed.
		if (id == R.id.llGridCell) {
			((AlbumListActivity) context).openAlbum(Integer.parseInt(""
					+ v.getTag()));
		}

	}

}

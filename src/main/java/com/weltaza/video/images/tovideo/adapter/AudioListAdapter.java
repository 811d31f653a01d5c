/*
 * Lists audio tracks straight from a MediaStore cursor, one row per cursor row, with its title on
 * alternating backgrounds. The cursor's current position is shared state: binding and clicking
 * each move it to the row they need before reading. Tapping a row hands the track's file path and
 * name back to the calling AudioSelectActivity as RESULT_OK and finishes it. swapCursor replaces
 * the data and rebinds everything.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.activity.AudioSelectActivity;
import com.weltaza.video.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	private Context context;
	/**
	 * Must be non-null from construction on, since getItemCount reads it directly.
	 */
	private Cursor cursor;

	/* Adapter constructor */
	public AudioListAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	/* Update the list data */
	public void swapCursor(Cursor newCursor) {
		cursor = newCursor;
		// Rebinds every row against the new cursor.
		notifyDataSetChanged();
	}

	public static class AudioViewHolder extends RecyclerView.ViewHolder {
		/* Song list view holder */
		LinearLayout parentCell;
		RelativeLayout cell;
		CustomTextView nameText;

		public AudioViewHolder(View itemView) {
			super(itemView);
		}
	}

	/* Total number of audio rows in the cursor */
	@Override
	public int getItemCount() {

		return cursor.getCount();
	}

	/* Populate the list item views */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

		int TYPE_SONG = 1;
		int TYPE_HEADER = 2;
		AudioViewHolder audioHolder = (AudioViewHolder) holder;

		if (getItemViewType(i) == TYPE_SONG) {
			bindAudio(i, audioHolder);
		} else if (getItemViewType(i) == TYPE_HEADER) {
			bindHeader(audioHolder);
		}
	}

	/*
	 * To bind the audio list items
	 */
	private void bindAudio(int i, AudioViewHolder audioHolder) {
		// The same cursor is moved by onClick too, so each bind positions it before reading.
		cursor.moveToPosition(i);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no TITLE column;
		// a null title is shown as the text "null".
		audioHolder.nameText.setText(""
				+ cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
		// The row index as a string, read back in onClick to reposition the cursor.
		audioHolder.cell.setTag("" + i);
		if (i % 2 == 0) {
			audioHolder.parentCell.setBackgroundColor(Color
					.parseColor("#eae8e8"));
		} else {
			audioHolder.parentCell.setBackgroundColor(Color
					.parseColor("#f1f0f0"));
		}
	}

	/* Inflate list item row layouts */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = null;
		RecyclerView.ViewHolder viewHolder = null;
		int TYPE_SONG = 1;
		if (viewType == TYPE_SONG) {
			view = LayoutInflater.from(this.context).inflate(
					R.layout.row_audio_list, parent, false);
			viewHolder = new AudioViewHolder(view);
			((AudioViewHolder) viewHolder).parentCell = (LinearLayout) view
					.findViewById(R.id.llGridParentCell);
			((AudioViewHolder) viewHolder).cell = (RelativeLayout) view
					.findViewById(R.id.rlGridCell);
			((AudioViewHolder) viewHolder).cell.setOnClickListener(this);
			((AudioViewHolder) viewHolder).nameText = (CustomTextView) view
					.findViewById(R.id.tvDisplayName);

		}
		return viewHolder;
	}

	/* To check the item view type */
	@Override
	public int getItemViewType(int position) {

		int TYPE_SONG = 1;
		return TYPE_SONG;
	}

	/* Header list item */
	private void bindHeader(AudioViewHolder headerHolder) {
	}

	/* Handle clicks on audio rows */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.rlGridCell) {
			// Repositions the shared cursor to the tapped row before reading its columns.
			cursor.moveToPosition(Integer.parseInt("" + v.getTag()));
			String audioPath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			Intent i = new Intent();
			i.putExtra("audiopath", "" + audioPath);
			// Column 2 is read by index, not by name, so this depends on the column order of the
			// cursor's projection.
			i.putExtra("audioname", "" + cursor.getString(2));
			((AudioSelectActivity) context).setResult(Activity.RESULT_OK, i);

			((AudioSelectActivity) context).finish();
		}
	}
}

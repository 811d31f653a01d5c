/*
 * Builds a horizontal strip of filter thumbnails from the first extracted frame on external
 * storage. Each thumbnail shows that frame with one of nine effects, chosen by its index in the
 * name array. Tapping a thumbnail stores that index in AppUtils.selectedPosition, hides the edit
 * panel, shows the option row and asks the activity to refresh its preview.
 */
package com.weltaza.video.images.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.weltaza.video.FolderConstants;
import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.tovideo.effects.BitmapEffects;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.BitmapUtils;
import com.weltaza.video.view.CustomTextView;

import java.io.File;

@SuppressWarnings("deprecation")
public class FilterPanel {
	Context context;
	LayoutInflater inflater;
	LinearLayout filterContainer;

	public FilterPanel(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("InflateParams")
	public View createView() {
		View view = inflater.inflate(R.layout.view_preview_filter, null);
		filterContainer = (LinearLayout) view
				.findViewById(R.id.ll_hs_container);
		loadThumbnails();
		return view;
	}

	/**
	 * The tag set in loadThumbnails holds the filter index as a string, and it is parsed back
	 * here.
	 */
	View.OnClickListener filterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppUtils.selectedPosition = Integer
					.parseInt(v.getTag() + "");
			VideoMakerActivity.editOptionsRow.setVisibility(LinearLayout.VISIBLE);
			VideoMakerActivity.editPanelContainer.setVisibility(LinearLayout.GONE);
			((VideoMakerActivity) context).refreshPreview();
		}

	};

	/**
	 * When the frame file is missing, nothing is added and the strip stays empty.
	 */
	private void loadThumbnails() {
		String path = Environment
				.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ context.getResources().getString(
						R.string.app_folder_name)
				+ FolderConstants.folderPath + "/frame_00001.jpg";
		File f = new File(path);
		if (f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(path);
			// Cuts the frame down to a 100 by 100 thumbnail before any effect is applied, so each
			// effect works on the small bitmap.
			b = ThumbnailUtils.extractThumbnail(b, 100, 100);
			// The position of each name is the effect index passed to applyEffect and stored in
			// the tag, so the order must match what BitmapEffects expects for each index.
			final String[] arr = { "Original", "Grayscale", "Aamro",
					"Solarise", "Gradient", "Posterise", "Rescale", "Exposure",
					"Vignette" };
			final BitmapEffects be = new BitmapEffects(context, b);
			((VideoMakerActivity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < arr.length; i++) {
						LinearLayout ll_filter_item = new LinearLayout(context);
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						ll_filter_item.setLayoutParams(layoutParams);
						ll_filter_item.setGravity(Gravity.CENTER);
						ll_filter_item.setPadding(AppUtils.dpToPx(5), 0, 0, 0);
						LayoutInflater layoutInflater = ((VideoMakerActivity) context).getLayoutInflater();
						View view = layoutInflater.inflate(R.layout.view_filter_thumb, null);
						LinearLayout llThumb = (LinearLayout)view.findViewById(R.id.llThumb);
						TextView tvTitle = (CustomTextView)view.findViewById(R.id.tvTitle);
						tvTitle.setText(arr[i]);
						ImageView ivThumb = (ImageView)view.findViewById(R.id.ivThumb);
						ivThumb.setImageBitmap(BitmapUtils
								.roundCorners(be.applyEffect(i, true), 10));
						llThumb.setTag(i + "");   
						llThumb.setOnClickListener(filterClickListener);
						ll_filter_item.addView(view);
						filterContainer.addView(ll_filter_item);
					}
				}
			});
		}
	}

}

/*
 * Shows one icon per theme. A tap makes that theme current in the shared VideoMakerApp state,
 * clears its pending images, shows the edit options row in place of the edit panel, and tells the
 * listener. It then shows a blocking progress dialog and polls every 100 ms on the handler until
 * ImageCreatorService.ready is set. At that point the dialog goes and the service starts with the
 * theme current at that moment. progressDialog and pollRunnable are shared across taps, which is
 * how a second tap during the wait joins the poll already running.
 */
package com.weltaza.video.images.tovideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.tovideo.ImageCreatorService;
import com.weltaza.video.images.tovideo.app.VideoMakerApp;
import com.weltaza.video.images.tovideo.theme.ThemeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EffectListAdapter extends RecyclerView.Adapter {
	Context context;
	List<ThemeType> effects;
	/**
	 * Application-wide singleton; the theme written by a tap is the one the poll later reads.
	 */
	private VideoMakerApp creatorState = VideoMakerApp.getInstance();
	EffectSelectListener listener;
	LayoutInflater inflater;
	private ArrayList<String> imagePaths;

	public EffectListAdapter(Context context, List<ThemeType> effects,
			EffectSelectListener listener) {
		this.listener = listener;
		this.effects = effects;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imagePaths = creatorState.getImagePaths();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createEffectViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindEffect((EffectViewHolder) holder, position);
	}

	public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
		return new EffectViewHolder(inflater.inflate(R.layout.cardview_effect,
				parent, false));
	}

	public class EffectViewHolder extends RecyclerView.ViewHolder {

		private ImageView effectImage;

		public EffectViewHolder(View itemView) {
			super(itemView);
			effectImage = (ImageView) itemView.findViewById(R.id.image_effect);
		}
	}

	public interface EffectSelectListener extends Serializable{
		public void onEffectSelected();
	}

     ProgressDialog progressDialog;

	/**
	 * Created with no Looper argument, it binds to the constructing thread, so the adapter must be
	 * built on the main thread for the dialog and service start the poll performs.
	 */
	Handler handler = new Handler();

	/* Waits until the image creator service is ready, then starts it with the chosen theme */
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// Keeps re-posting itself every 100 ms for as long as the flag is false or no dialog
			// exists.
			if (!ImageCreatorService.ready || progressDialog == null) {
				handler.postDelayed(this, 100);
			} else {

				progressDialog.dismiss();

				Intent i = new Intent(context,ImageCreatorService.class);
				// The theme name is read now, not at tap time, so the latest tap before readiness
				// wins.
				i.putExtra("selected_theme",creatorState.getCurrentTheme());
				context.startService(i);


			}
		}
	};

	public void bindEffect(final EffectViewHolder holder, final int position) {

		holder.effectImage.setImageDrawable(context.getResources()
				.getDrawable(effects.get(position).getIconResId()));

		holder.effectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				VideoMakerActivity.editOptionsRow.setVisibility(View.VISIBLE);
				VideoMakerActivity.editPanelContainer.setVisibility(View.GONE);

				// Pending images are cleared on every tap, even one made while an earlier poll
				// still waits.
				creatorState.pendingImages.clear();
			creatorState.themeType=effects.get(position);
			// The current theme is stored as the ThemeType's toString, which is the value later
			// sent to the service.
			creatorState.setCurrentTheme(creatorState.themeType.toString());
				if (listener != null)
					listener.onEffectSelected();

				// A tap while the dialog of an earlier one still shows makes no second dialog or
				// poll: the waiting poll starts the service once, with the latest theme.
				if (progressDialog != null && progressDialog.isShowing())
					return;
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				// Not cancelable, so only the poll can dismiss it.
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Please wait...");
				progressDialog.show();

				// The first readiness check runs 100 ms after the tap.
				handler.postDelayed(pollRunnable, 100);

			}
		});
	}

	@Override
	public int getItemCount() {
		return effects.size();
	}
}

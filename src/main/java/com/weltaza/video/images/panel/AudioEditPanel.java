/*
 * Builds and drives the music panel, which shows either a menu for choosing a track or a view of
 * the chosen track with a seek bar and a time label. createView inflates the layout and must run
 * before any other method, since it fills the view fields the listeners use. The menu buttons and
 * the remove button call back into the hosting VideoMakerActivity, and the host calls showTrack to
 * switch to the track view. Seek bar changes move the time label to follow the thumb and pass the
 * new offset back to the activity.
 */
package com.weltaza.video.images.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.view.CustomTextView;
import com.weltaza.video.view.MySeekBar;

import java.util.concurrent.TimeUnit;

public class AudioEditPanel implements SeekBar.OnSeekBarChangeListener {
	Context context;
	LayoutInflater inflater;
	LinearLayout menuLayout, musicLayout;
	CustomTextView musicNameText, timeText;
	MySeekBar seekBar;
	RelativeLayout.LayoutParams timeLayoutParams;
	/**
	 * Used only to post updateTimeRunnable after showTrack.
	 */
	Handler handler = new Handler();

	public AudioEditPanel(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Turns milliseconds into zero-padded minutes and seconds: whole minutes, then the seconds
	 * left after removing them. For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
	 * so "02:05".
	 */
	public static String formatTime(long millis) {
		String output = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
		return output;
	}

	@SuppressLint("InflateParams")
	public View createView() {
		View view = inflater.inflate(R.layout.view_preview_music, null);
		menuLayout = (LinearLayout) view.findViewById(R.id.ll_music_menu);
		musicLayout = (LinearLayout) view.findViewById(R.id.ll_music_view);

		((ImageButton) view.findViewById(R.id.ivbtn_preview_music_offline))
				.setOnClickListener(offlineClickListener);
		((ImageButton) view.findViewById(R.id.ivbtn_preview_music_online))
				.setOnClickListener(onlineClickListener);
		musicNameText = (CustomTextView) view.findViewById(R.id.tv_music_name);
		timeText = (CustomTextView) view.findViewById(R.id.tv_thumb_view);
		timeLayoutParams = (RelativeLayout.LayoutParams) timeText
				.getLayoutParams();
		((ImageButton) view.findViewById(R.id.btn_remove_music))
				.setOnClickListener(removeClickListener);
		seekBar = (MySeekBar) view.findViewById(R.id.seek_music);
		seekBar.setOnSeekBarChangeListener(this);

		// The menu and the track view are shown one at a time, so both are hidden first and only
		// the menu is shown.
		hideMenus();
		menuLayout.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Asks the host to open its audio selector in mode 0; the offline button uses mode 1.
	 */
	View.OnClickListener onlineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((VideoMakerActivity) context).openAudioSelector(0);
		}
	};
	View.OnClickListener offlineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((VideoMakerActivity) context).openAudioSelector(1);
		}
	};
	/**
	 * Goes back to the menu state before asking the activity to drop its audio.
	 */
	View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideMenus();
			menuLayout.setVisibility(View.VISIBLE);
			((VideoMakerActivity) context).clearAudio();
		}
	};

	void hideMenus() {
		menuLayout.setVisibility(View.GONE);
		musicLayout.setVisibility(View.GONE);
	}

	/**
	 * Switches to the track view and places the seek bar at curr out of max. setProgress also
	 * fires onProgressChanged, which passes curr to the activity as the audio offset.
	 */
	public void showTrack(String path, String name, final int curr, int max) {
		hideMenus();
		musicLayout.setVisibility(View.VISIBLE);
		musicNameText.setText(name + "");

		seekBar.setMax(max);
		seekBar.setProgress(curr);
		// The label update runs 100 ms later, so the thumb bounds and label width it reads come
		// after the new progress has been applied.
		handler.postDelayed(updateTimeRunnable, 100);
	}

	// Places the time label below the seek bar, centred on its thumb
	Runnable updateTimeRunnable = new Runnable() {

		@Override
		public void run() {
			// Same placement as onProgressChanged: the left margin is the thumb centre minus half
			// the label width, so a centre of 200 px and a width of 60 px give a margin of 170 px.
			timeLayoutParams.addRule(RelativeLayout.BELOW, seekBar.getId());
			timeLayoutParams.setMargins(seekBar.getThumb().getBounds()
					.centerX()
					- timeText.getWidth() / 2, 0, 0, 0);
			timeText.setLayoutParams(timeLayoutParams);
			timeText.setText(formatTime(seekBar.getProgress()));
			// Drops any copies of this runnable still waiting in the handler.
			handler.removeCallbacks(updateTimeRunnable);
		}
	};

	/**
	 * Runs for user drags and for setProgress calls alike, so each change moves the label and
	 * updates the activity's audio offset.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		timeLayoutParams.addRule(RelativeLayout.BELOW, seekBar.getId());
		timeLayoutParams.setMargins(seekBar.getThumb().getBounds().centerX()
				- timeText.getWidth() / 2, 0, 0, 0);
		timeText.setLayoutParams(timeLayoutParams);
		timeText.setText(formatTime(progress));
		((VideoMakerActivity) context).setAudioOffset(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

/*
 * Lets the user pick how long each slide is shown, either from four preset buttons (2, 4, 6 and 8
 * seconds) or from a dialog that takes any positive number. Each choice sets selectedSeconds and
 * multiplies it by slideCount to get totalTime. selectDuration then highlights the matching
 * button, and applySelection sends both values to VideoMakerActivity. createView must run before
 * any listener or selectDuration is used, since those touch the button fields it fills.
 */
package com.weltaza.video.images.panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.weltaza.video.R;
import com.weltaza.video.VideoMakerActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.view.CustomTextView;

public class DurationPanel {
	Context context;
	LayoutInflater inflater;
	/**
	 * Seconds per slide; the custom dialog allows fractional values.
	 */
	float selectedSeconds;
	/**
	 * selectedSeconds times slideCount; for example, 5 slides at 4 seconds give 20.
	 */
	float totalTime;
	int slideCount;
	CustomTextView secTwoText, secFourText, secSixText, secEightText,
			customTimeText;

	public DurationPanel(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read only once, here in the constructor, so changes to the image list made later are not
		// seen by this panel.
		slideCount = AppUtils.imageItems.size();
	}

	@SuppressLint("InflateParams")
	public View createView() {
		View v = inflater.inflate(R.layout.view_preview_time1, null);
		secTwoText = (CustomTextView) v.findViewById(R.id.tv_sec_two);
		secTwoText.setOnClickListener(twoClickListener);
		secFourText = (CustomTextView) v.findViewById(R.id.tv_sec_four);
		secFourText.setOnClickListener(fourClickListener);
		secSixText = (CustomTextView) v.findViewById(R.id.tv_sec_six);
		secSixText.setOnClickListener(sixClickListener);
		secEightText = (CustomTextView) v.findViewById(R.id.tv_sec_eight);
		secEightText.setOnClickListener(eightClickListener);
		customTimeText = (CustomTextView) v.findViewById(R.id.tv_sec_custom);
		customTimeText.setOnClickListener(customClickListener);
		return v;
	}

	View.OnClickListener customClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCustomDialog();
		}
	};

	View.OnClickListener eightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The four preset listeners differ only in the seconds they set; each computes the
			// total, highlights the button and sends the timing to the activity.
			selectedSeconds = 8.0f;
			totalTime = selectedSeconds * slideCount;
			selectDuration(selectedSeconds, totalTime);
			applySelection();
		}
	};

	View.OnClickListener fourClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedSeconds = 4.0f;
			totalTime = selectedSeconds * slideCount;
			selectDuration(selectedSeconds, totalTime);
			applySelection();
		}
	};

	View.OnClickListener sixClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedSeconds = 6.0f;
			totalTime = selectedSeconds * slideCount;
			selectDuration(selectedSeconds, totalTime);
			applySelection();
		}
	};

	View.OnClickListener twoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedSeconds = 2.0f;
			totalTime = selectedSeconds * slideCount;
			selectDuration(selectedSeconds, totalTime);
			applySelection();
		}
	};

	/**
	 * Puts all five buttons back to the dark unselected style. The custom button's label returns
	 * to "?" until a custom value is chosen again.
	 */
	void resetButtons() {
		secTwoText.setTextColor(Color.parseColor("#333333"));
		secFourText.setTextColor(Color.parseColor("#333333"));
		secSixText.setTextColor(Color.parseColor("#333333"));
		secEightText.setTextColor(Color.parseColor("#333333"));
		customTimeText.setTextColor(Color.parseColor("#333333"));
		secTwoText.setBackgroundResource(R.drawable.preview_sec_borderblack);
		secFourText.setBackgroundResource(R.drawable.preview_sec_borderblack);
		secSixText.setBackgroundResource(R.drawable.preview_sec_borderblack);
		secEightText.setBackgroundResource(R.drawable.preview_sec_borderblack);
		customTimeText.setBackgroundResource(R.drawable.preview_sec_borderblack);
		customTimeText.setText("?");
	}

	/**
	 * Chooses the button to highlight by exact float comparison with the presets. Any other value,
	 * such as 3.5, highlights the custom button and writes "3.5" on it. The ttl value is stored as
	 * totalTime but is not recomputed.
	 */
	public void selectDuration(float dur, float ttl) {
		if (dur == 2.0f) {
			resetButtons();
			secTwoText.setTextColor(context.getResources().getColor(
					R.color.primary_color));
			secTwoText
					.setBackgroundResource(R.drawable.preview_timesec_borderred);
		} else if (dur == 4.0f) {
			resetButtons();
			secFourText.setTextColor(context.getResources().getColor(
					R.color.primary_color));
			secFourText
					.setBackgroundResource(R.drawable.preview_timesec_borderred);
		} else if (dur == 6.0f) {
			resetButtons();
			secSixText.setTextColor(context.getResources().getColor(
					R.color.primary_color));
			secSixText
					.setBackgroundResource(R.drawable.preview_timesec_borderred);
		} else if (dur == 8.0f) {
			resetButtons();
			secEightText.setTextColor(context.getResources().getColor(
					R.color.primary_color));
			secEightText
					.setBackgroundResource(R.drawable.preview_timesec_borderred);
		} else {
			resetButtons();
			customTimeText.setTextColor(context.getResources().getColor(
					R.color.primary_color));
			customTimeText
					.setBackgroundResource(R.drawable.preview_timesec_borderred);
			customTimeText.setText("" + dur);
		}
		totalTime = ttl;
	}

	/**
	 * Sends the current seconds per slide and total to the activity; the last argument is always 0
	 * here.
	 */
	public void applySelection() {
		((VideoMakerActivity) context).updateTiming(selectedSeconds, totalTime, 0);
	}

	/**
	 * Opens a full-screen-themed dialog without a title where the user types a slide time. It is
	 * saved only when it parses to a number above zero.
	 */
	@SuppressLint("ResourceAsColor") private void showCustomDialog() {
		final Dialog dialog = new Dialog(context, R.style.AppTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.white);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog.setContentView(R.layout.dialog_ask_slidetime);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Get the current window attributes
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// Screens at least 720 px wide get a fixed 320 dp dialog; narrower ones use the full
		// width.
		if(AppUtils.getScreenWidth() >= 720){
			lp.width = AppUtils.dpToPx(320);				
		}else{
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER_HORIZONTAL; 
	     // Set the width 
	    window.setAttributes(lp); 

		final EditText slideTimeInput = (EditText) dialog
				.findViewById(R.id.edSlideTime);
		CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
		CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Concatenating with "" gives a String even though getText returns an Editable.
				String inputvalue = "" + slideTimeInput.getText();
				if (inputvalue.equals("")) {
					Toast.makeText(context, "Please Enter Slide Time.",
							Toast.LENGTH_SHORT).show();
					slideTimeInput.setFocusable(true);
					slideTimeInput.setSelected(true);
				} else {
					Float selectedSlideTime;
					try {
						// Text that does not parse, such as "abc", falls back to 0 below, so it
						// gets the same message as an input of 0 or less.
						selectedSlideTime = Float.parseFloat(slideTimeInput.getText().toString());
					} catch (NumberFormatException e) {
						selectedSlideTime = 0.0f;
					}
					if (selectedSlideTime <= 0.0f) {
						Toast.makeText(
								context,
								"Minimum value Exceed.",
								Toast.LENGTH_SHORT).show();
						slideTimeInput.setFocusable(true);
						slideTimeInput.setSelected(true);
					} else {
						selectedSeconds = selectedSlideTime;
						// A custom value of 3.5 with 5 slides gives a total of 17.5 seconds.
						totalTime = selectedSeconds
								* slideCount;
						selectDuration(selectedSeconds, totalTime);
						applySelection();
						// The dialog stays open after an empty or invalid entry, and closes only
						// once a valid time has been applied.
						dialog.dismiss();
					}
				}
			}
		});
		dialog.show();
	}

}

/*
 * Builds the bottom panel for brightness, contrast and saturation, and turns its one shared slider
 * into a live colour matrix for PhotoEditorActivity. createView must run before any tab listener
 * or setValues touches widgets. It inflates a landscape or portrait layout and wires the three tab
 * buttons, the slider and the done button. Each tab click points the slider at one value through
 * mode, and onProgressChanged writes the slider into that field and rebuilds the whole matrix from
 * all three fields. The done button hands the three raw values back to the activity, which the
 * context must be.
 */
package com.weltaza.video.images.editpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

public class AdjustmentPanel implements SeekBar.OnSeekBarChangeListener {
    TextView seekValueText;
    View brightnessView;
    View saturationView;
    View contrastView;
    LayoutInflater inflater;
    SeekBar seekBar;
    Context context;
    ImageButton brightnessButton;
    ImageButton contrastButton;
    ImageButton saturationButton;

    LinearLayout bottomInnerLayout;
    RelativeLayout seekValueLayout;

    /**
     * Slider ranges and starting values: brightness is a 0..100 offset, contrast is a 0..100
     * slider later cut to 0..5, and saturation runs 0..512 where 256 means unchanged.
     */
    int brightnessMax = 100;
    int brightness = 0;

    int contrastMax = 100;
    int contrast = 0;

    /**
     * Which field the slider currently edits: 0 brightness, 1 contrast, 2 saturation; set by the
     * tab listeners and read in onProgressChanged.
     */
    int mode = 0;

    int saturationMax = 512;
    int saturation = 256;

    /**
     * Sends the raw slider values rather than the matrix, so the activity gets numbers it can keep
     * and rebuild the adjustment from.
     */
    View.OnClickListener doneListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            ((PhotoEditorActivity) context).applyAdjustmentValues(brightness, contrast, saturation);
        }
    };

    View.OnClickListener brightnessListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Clearing every tab first leaves only the chosen sub-view visible; the tints below
            // then mark the chosen button with the primary colour and the others black.
            resetTabs();
            brightnessButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            contrastButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            saturationButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            brightnessView.setVisibility(View.VISIBLE);

            // Max is set before progress so the stored value is not clamped by the previous tab's
            // range; for example, saturation 300 would be cut to 100 under the brightness maximum.
            seekBar.setMax(brightnessMax);
            seekBar.setProgress(brightness);
            seekValueLayout.setX(seekBar.getThumb().getBounds().left + AppUtils.dpToPx(16));
            seekValueText.setText(brightness + "");
            // The value bubble stays hidden until a drag starts in onStartTrackingTouch.
            seekValueLayout.setVisibility(View.GONE);

            animateInnerView();
            // The setProgress call above does not reach the image, because onProgressChanged
            // ignores changes not made by the user.
            mode = 0;
        }
    };
    View.OnClickListener contrastListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            resetTabs();
            brightnessButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            contrastButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            saturationButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            contrastView.setVisibility(View.VISIBLE);

            seekBar.setMax(contrastMax);
            seekBar.setProgress(contrast);
            seekValueLayout.setX(seekBar.getThumb().getBounds().left);
            seekValueText.setText(contrast + "");
            seekValueLayout.setVisibility(View.GONE);

            animateInnerView();
            mode = 1;
        }
    };
    View.OnClickListener saturationListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            resetTabs();
            brightnessButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            contrastButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            saturationButton.getBackground().setColorFilter(brightnessButton.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            saturationView.setVisibility(View.VISIBLE);

            seekBar.setMax(saturationMax);
            seekBar.setProgress(saturation);
            seekValueLayout.setX(seekBar.getThumb().getBounds().left);
            seekValueText.setText(saturation + "");
            seekValueLayout.setVisibility(View.GONE);

            animateInnerView();
            mode = 2;
        }
    };

    /**
     * Only stores the context and inflater; no widget exists until createView is called.
     */
    public AdjustmentPanel(Context c) {
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Loads saved values into the fields. If the view already exists, the slider goes back to the
     * brightness value and its bubble text and position are refreshed, while mode and the
     * highlighted tab are left as they were.
     */
    void setValues(int newBrightness, int newContrast, int newSaturation) {
        brightness = newBrightness;
        contrast = newContrast;
        saturation = newSaturation;

        if (seekBar != null) {
            seekBar.setProgress(brightness);
            seekBar.setMax(brightnessMax);
            seekValueText.setText(seekBar.getProgress() + "");
            seekValueLayout.setX(seekBar.getThumb().getBounds().left);
        }
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View inflatedView;
        // The image mode preference picks the landscape or portrait layout; both are searched for
        // the same view ids below.
        if (PreferenceManager.getImageMode().equals("landscape")) {
            inflatedView = inflater.inflate(R.layout.view_bottom_land_adjustment, null);
        } else {
            inflatedView = inflater.inflate(R.layout.view_bottom_adjustment, null);
        }
        brightnessButton = (ImageButton) inflatedView.findViewById(R.id.ivbtn_brightness);
        brightnessButton.setOnClickListener(brightnessListener);

        contrastButton = (ImageButton) inflatedView.findViewById(R.id.ivbtn_contrast);
        contrastButton.setOnClickListener(contrastListener);

        saturationButton = (ImageButton) inflatedView.findViewById(R.id.ivbtn_saturation);
        saturationButton.setOnClickListener(saturationListener);

        brightnessView = inflatedView.findViewById(R.id.view_brightness);
        contrastView = inflatedView.findViewById(R.id.view_contrast);
        saturationView = inflatedView.findViewById(R.id.view_saturation);

        bottomInnerLayout = (LinearLayout) inflatedView.findViewById(R.id.ll_bottom_innerview);

        seekBar = (SeekBar) inflatedView.findViewById(R.id.seekbar_stroke);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(brightness);
        seekBar.setMax(brightnessMax);

        seekValueLayout = (RelativeLayout) inflatedView.findViewById(R.id.rl_seek_value);
        seekValueText = (TextView) inflatedView.findViewById(R.id.tv_seek_value);
        seekValueText.setText(seekBar.getProgress() + "");
        seekValueLayout.setX(seekBar.getThumb().getBounds().left);
        seekValueLayout.setVisibility(View.GONE);

        // The panel opens on the brightness sub-view, matching the default mode 0 and the
        // brightness range just put on the slider.
        resetTabs();
        brightnessView.setVisibility(View.VISIBLE);

        ImageButton done = (ImageButton) inflatedView.findViewById(R.id.ivbtn_done);
        done.setOnClickListener(doneListener);

        return inflatedView;
    }

    /**
     * Restores the plain black icons and hides all three sub-views; callers then show the one they
     * need.
     */
    private void resetTabs() {
        brightnessButton.setBackgroundResource(R.drawable.ic_photo_brigtnessblack);
        contrastButton.setBackgroundResource(R.drawable.ic_photo_contrastblack);
        saturationButton.setBackgroundResource(R.drawable.ic_photo_saturationblack);
        brightnessView.setVisibility(View.GONE);
        contrastView.setVisibility(View.GONE);
        saturationView.setVisibility(View.GONE);
    }

    /**
     * Fades the inner area in from transparent over 400 ms on each tab switch; passing null drops
     * any listener left on the view's animator.
     */
    void animateInnerView() {
        bottomInnerLayout.setAlpha(0);
        bottomInnerLayout.animate().alpha(1).setDuration(400).setListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

        // Only user drags count, so the setProgress calls from tab switches and setValues do not
        // repaint the image.
        if (fromUser) {
            seekValueLayout.setX(bar.getThumb().getBounds().left + AppUtils.dpToPx(20));
            seekValueText.setText(progress + "");

            if (mode == 0)
                brightness = progress;
            else if (mode == 1)
                contrast = progress;
            else if (mode == 2)
                saturation = progress;

            // The matrix is rebuilt from all three fields, so a change on one tab keeps the
            // others. Because of postConcat, the brightness offset is applied first, then
            // contrast, then saturation.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.postConcat(brightnessMatrix(brightness));
            // Integer division maps the 0..100 slider onto contrast steps 0..5; for example, 59 /
            // 20 = 2.
            colorMatrix.postConcat(contrastMatrix(contrast / 20));
            colorMatrix.postConcat(saturationMatrix(saturation));
            ((PhotoEditorActivity) context).applyAdjustment(colorMatrix);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
        // The floating value bubble is shown only in the portrait layout.
        if (!PreferenceManager.getImageMode().equals("landscape"))
            seekValueLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
        seekValueLayout.setVisibility(View.GONE);
    }

    /**
     * Adds value to red, green and blue and leaves alpha alone, so 40 lightens every channel by 40
     * of 255; 0 is the identity.
     */
    public ColorMatrix brightnessMatrix(int value) {
        float[] matrixArray = {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0,
        };

        return new ColorMatrix(matrixArray);
    }

    public ColorMatrix contrastMatrix(int value) {
        // Scales each colour channel by 1 + value and shifts it by -127.5 * value, so mid grey
        // stays put. For value 2 the scale is 3 and the offset -255, and 127.5 * 3 - 255 = 127.5.
        // Value 0 gives the identity.
        float valContrast = (1 + value);
        float valBg = (-0.5f * (1 + value) + (0.5f)) * 255;

        float[] matrixArray = {
                valContrast, 0, 0, 0, valBg,
                0, valContrast, 0, 0, valBg,
                0, 0, 1 + value, 0, valBg,
                0, 0, 0, 1, 0
        };

        return new ColorMatrix(matrixArray);
    }

    public ColorMatrix saturationMatrix(int value) {
        // Dividing by 256 makes 256 map to 1.0, the unchanged image; 0 gives greyscale and 512
        // gives a factor of 2.
        float normalized = value / 256.0f;

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(normalized);
        return colorMatrix;
    }
}

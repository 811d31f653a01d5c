/*
 * Builds the bottom drawing panel that switches a DrawView between colour strokes and erasing, and
 * feeds it stroke sizes and colours. createView must be called first. It inflates the landscape or
 * portrait layout, wires the two tabs, the colour slider, the stroke slider and the done button,
 * and starts in colour mode with red paint. Eraser mode is signalled only by giving the DrawView a
 * transparent paint colour, which DrawView reads to decide whether a stroke erases and which
 * stored width a size change updates. Done hands the DrawView's recorded path list to
 * PhotoEditorActivity.
 */
package com.weltaza.video.images.editpack;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

public class DrawPanel implements SeekBar.OnSeekBarChangeListener {
    DrawView drawView;
    ImageView eraserTab;
    ImageView colorTab;
    LayoutInflater inflater;
    SeekBar strokeSeekBar;
    Context context;
    TextView titleText;
    LinearLayout bottomInnerLayout;
    ColorSeekBar colorSlider;
    View colorView;
    View eraserView;
    View dividerView;
    int photoIndex;

    /**
     * The list can be null: DrawView only records strokes after its setPathArr has been called.
     */
    View.OnClickListener doneListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            ((PhotoEditorActivity) context).applyPaths(drawView.getPathArr());
        }
    };
    View.OnClickListener colorListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // dividerView exists only in the landscape layout, so it is touched only inside this
            // check.
            if (PreferenceManager.getImageMode().equals("landscape")) {
                titleText.setText("");
                dividerView.setVisibility(View.VISIBLE);
            } else {
                titleText.setText("Stroke Size");
            }
            colorSlider.setVisibility(View.VISIBLE);
            colorTab.setBackgroundTintList(ColorStateList.valueOf(colorTab.getResources().getColor(R.color.primary_color)));
            eraserTab.setBackgroundTintList(ColorStateList.valueOf(eraserTab.getResources().getColor(R.color.black)));
            colorView.setVisibility(View.VISIBLE);
            eraserView.setVisibility(View.GONE);

            // The colour must be restored before setStroke, because DrawView files the width under
            // colorStroke or eraserStroke by checking whether the paint is transparent.
            drawView.setPaintColor(colorSlider.getColorWithAlpha());
            strokeSeekBar.setProgress(drawView.getColorStroke());
            drawView.setStroke(drawView.getColorStroke());
            animateInnerView();
        }
    };

    View.OnClickListener eraserListener = new View.OnClickListener() {


        @Override
        public void onClick(View arg0) {

            titleText.setText("Eraser Size");
            if (PreferenceManager.getImageMode().equals("landscape"))
                dividerView.setVisibility(View.GONE);

            colorSlider.setVisibility(View.GONE);
            colorView.setVisibility(View.GONE);
            colorTab.setBackgroundTintList(ColorStateList.valueOf(colorTab.getResources().getColor(R.color.black)));
            eraserTab.setBackgroundTintList(ColorStateList.valueOf(eraserTab.getResources().getColor(R.color.primary_color)));
            eraserView.setVisibility(View.VISIBLE);

            // Transparent paint is the eraser signal for DrawView. It is set before setStroke so
            // that the width is stored as eraserStroke.
            drawView.setPaintColor(Color.TRANSPARENT);
            strokeSeekBar.setProgress(drawView.getEraserStroke());
            drawView.setStroke(drawView.getEraserStroke());
            animateInnerView();
        }
    };

    /**
     * Keeps the DrawView this panel controls; no widget exists until createView runs.
     */
    public DrawPanel(Context c, DrawView view, int photoIndex) {
        drawView = view;
        context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoIndex = photoIndex;
    }

    public View createView() {
        View inflatedView;
        if (PreferenceManager.getImageMode().equals("landscape")) {
            inflatedView = inflater.inflate(R.layout.view_bottom_landdraw, null);
            dividerView = inflatedView.findViewById(R.id.view_divider);
        } else {
            inflatedView = inflater.inflate(R.layout.view_bottom_draw, null);
        }

        eraserTab = (ImageView) inflatedView.findViewById(R.id.ivbtn_eraser);
        eraserTab.setOnClickListener(eraserListener);

        colorTab = (ImageView) inflatedView.findViewById(R.id.ivbtn_color);
        colorTab.setOnClickListener(colorListener);

        eraserView = inflatedView.findViewById(R.id.view_eraser);
        colorView = inflatedView.findViewById(R.id.view_color);

        eraserView.setVisibility(View.GONE);

        bottomInnerLayout = (LinearLayout) inflatedView.findViewById(R.id.ll_bottom_innerview);

        strokeSeekBar = (SeekBar) inflatedView.findViewById(R.id.seekbar_stroke);
        strokeSeekBar.setOnSeekBarChangeListener(this);

        titleText = (TextView) inflatedView.findViewById(R.id.tv_seek_title);

        colorSlider = (ColorSeekBar) inflatedView.findViewById(R.id.colorSlider);
        colorSlider.setBarHeight(12);

        // Colour slider changes go straight to the paint; in eraser mode the slider is hidden, so
        // the transparent paint is kept.
        colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(int colorBarPosition, int alpha, int color) {

                drawView.setPaintColor(color);
            }
        });

        if (PreferenceManager.getImageMode().equals("landscape"))
            titleText.setText("");
        else
            titleText.setText("Stroke Size");
        eraserTab.setBackgroundResource(R.drawable.ic_photo_eraserblack);
        // Opaque red puts DrawView in colour mode, so the first stroke size change goes to
        // colorStroke.
        drawView.setPaintColor(Color.RED);
        strokeSeekBar.setProgress(drawView.getColorStroke());

        ImageButton done = (ImageButton) inflatedView.findViewById(R.id.ivbtn_done);
        done.setOnClickListener(doneListener);

        return inflatedView;
    }

    /**
     * Fades the inner area in from transparent over 400 ms each time a tab is chosen.
     */
    void animateInnerView() {
        bottomInnerLayout.setAlpha(0);
        bottomInnerLayout.animate().alpha(1).setDuration(400).setListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags resize the brush; which width field DrawView updates depends on the
        // current paint colour.
        if (fromUser)
            drawView.setStroke(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
}

/*
 * Builds the bottom panel for editing text and sends its button presses to the hosting
 * PhotoEditorActivity. inflateView picks a landscape or portrait layout from the stored image
 * mode, then wires the font tab, color tab, bold, italic and done buttons. It must run before any
 * tab listener fires, because those listeners use the views it stores in fields. The font and
 * color tabs exclude each other: each tab listener first calls resetTabs to hide both panels and
 * tint both buttons black, then shows its own panel, tints its own button and fades the inner view
 * in. The bold and italic flags are kept here and sent together on every press.
 */
package com.weltaza.video.images.editpack;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;

public class TextToolsPanel
{
	/**
	 * These view fields stay null until inflateView assigns them.
	 */
	View				fontPanel;
	LinearLayout		bottomInnerView;
	LayoutInflater		inflater;
	LinearLayout		horizontalParent;
	View				colorPanel;
	ColorSeekBar		colorSlider;
	ImageView			fontButton;
	ImageView			colorButton;
	/**
	 * Only setupFontList assigns this, in portrait mode. In landscape it stays null, and the tab
	 * listeners use horizontalParent instead.
	 */
	RecyclerView		fontList;
	Context				context;

	/**
	 * Both flags start false for each new panel instance, and only this panel's buttons change
	 * them.
	 */
	boolean				boldEnabled		= false;
	boolean				italicEnabled	= false;

	View.OnClickListener	boldListener	= new View.OnClickListener() {

												@Override
												public void onClick(View v)
												{
													// Each press flips one flag and sends both. For
													// example, one bold press followed by one italic
													// press sends (true, false) and then (true, true).
													boldEnabled = !boldEnabled;
													((PhotoEditorActivity) context).setTextStyle(boldEnabled, italicEnabled);
												}
											};

	public TextToolsPanel(Context context)
	{
		this.context = context;
		// inflateView inflates with a null root, so the returned view is not attached to anything
		// and the caller must add it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	View.OnClickListener	doneListener		= new View.OnClickListener() {

													@Override
													public void onClick(View v)
													{
														((PhotoEditorActivity) context).applyTexts();
													}
												};

	View.OnClickListener	italicListener		= new View.OnClickListener() {

													@Override
													public void onClick(View v)
													{
														italicEnabled = !italicEnabled;
														((PhotoEditorActivity) context).setTextStyle(boldEnabled, italicEnabled);
													}
												};

	public View inflateView()
	{
		View parent;
		// The tab listeners repeat this check, so the stored mode must not change while the panel
		// is shown. In landscape they use horizontalParent, and in portrait they use fontList.
		if (PreferenceManager.getImageMode().equals("landscape"))
		{
			parent = inflater.inflate(R.layout.view_bottom_land_text, null);
			horizontalParent = parent.findViewById(R.id.ll_horiz_parent);
			// In landscape, FontPicker fills ll_font_parent inside a horizontal scroll view
			// instead of a RecyclerView being used.
			FontPicker fontPicker = new FontPicker(context);
			LinearLayout parentLayout = parent.findViewById(R.id.ll_font_parent);
			fontPicker.populateFonts(parentLayout);
			final HorizontalScrollView scrollView = parent.findViewById(R.id.hs_scroll);
			ImageButton prevFont = parent.findViewById(R.id.ivbtn_prev_font);
			prevFont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Moves focus one step left, scrolling the strip as needed. The right button
					// below does the same toward the right.
					scrollView.arrowScroll(View.FOCUS_LEFT);
				}
			});
			ImageButton nextFont = parent.findViewById(R.id.ivbtn_next_font);
			nextFont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					scrollView.arrowScroll(View.FOCUS_RIGHT);
				}
			});
		}
		else
		{
			parent = inflater.inflate(R.layout.view_bottom_text, null);
			setupFontList(parent);
		}

		fontButton = parent.findViewById(R.id.ivbtn_font);
		fontButton.setOnClickListener(fontClickListener);
		colorButton = parent.findViewById(R.id.ivbtn_color);
		colorButton.setOnClickListener(colorClickListener);

		fontPanel = parent.findViewById(R.id.view_font);
		colorPanel = parent.findViewById(R.id.view_color);
		// The font tab starts selected. Its button gets the primary tint and the color panel is
		// hidden, while the color button keeps its layout tint until resetTabs first runs.
		fontButton.setBackgroundTintList(ColorStateList.valueOf(colorButton.getResources().getColor(R.color.primary_color)));
		colorPanel.setVisibility(View.GONE);
		bottomInnerView = parent.findViewById(R.id.ll_bottom_innerview);
		colorSlider = parent.findViewById(R.id.colorSlider);
		colorSlider.setBarHeight(12.0f);
		colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
			@Override
			public void onColorChanged(int colorBarPosition, int alpha, int color)
			{
				((PhotoEditorActivity) context).setSelectedTextColor(color);
			}
		});
		// The slider starts hidden with its panel and is shown only by the color tab listener.
		colorSlider.setVisibility(View.GONE);
		ImageButton donebutton = parent.findViewById(R.id.ivbtn_done);
		donebutton.setOnClickListener(doneListener);

		ImageButton boldButton = parent.findViewById(R.id.ivbtn_bold);
		boldButton.setOnClickListener(boldListener);

		ImageButton italicButton = parent.findViewById(R.id.ivbtn_italic);
		italicButton.setOnClickListener(italicListener);

		return parent;
	}

	private void setupFontList(View v)
	{
		fontList = v.findViewById(R.id.rv_fontlist);
		fontList.setLayoutManager(new LinearLayoutManager(context) {
			// lay out extra pixels beyond the visible area
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state)
			{
				// Lays out 300 extra pixels past the visible area, so font rows, which each load a
				// typeface on bind, are ready before they scroll into view.
				return 300;
			}
		});
		fontList.setAdapter(new FontListAdapter(context));
	}

	View.OnClickListener	colorClickListener	= new View.OnClickListener() {
													@Override
													public void onClick(View v)
													{
														// Because resetTabs hides both panels first, only
														// the color panel is visible after this listener
														// runs.
														resetTabs();
														colorPanel.setVisibility(View.VISIBLE);
														colorButton.setBackgroundTintList(ColorStateList.valueOf(colorButton.getResources().getColor(R.color.primary_color)));
														if (PreferenceManager.getImageMode().equals("landscape"))
														{
															horizontalParent.setVisibility(View.GONE);
														}
														else
														{
															fontList.setVisibility(View.GONE);
														}
														colorSlider.setVisibility(View.VISIBLE);
														animateInner();
													}
												};

	View.OnClickListener	fontClickListener	= new View.OnClickListener() {
													@Override
													public void onClick(View v)
													{
														// Same sequence as the color tab with the roles
														// swapped: the font list or strip is shown and the
														// slider is hidden.
														resetTabs();
														fontPanel.setVisibility(View.VISIBLE);
														fontButton.setBackgroundTintList(ColorStateList.valueOf(fontButton.getResources().getColor(R.color.primary_color)));
														if (PreferenceManager.getImageMode().equals("landscape"))
														{
															horizontalParent.setVisibility(View.VISIBLE);
														}
														else
														{
															fontList.setVisibility(View.VISIBLE);
														}
														colorSlider.setVisibility(View.GONE);
														animateInner();
													}
												};

	void resetTabs()
	{
		fontPanel.setVisibility(View.GONE);
		colorPanel.setVisibility(View.GONE);
		// A black tint marks an unselected tab. The chosen tab's listener re-tints its own button
		// right after this call.
		fontButton.setBackgroundTintList(ColorStateList.valueOf(fontButton.getResources().getColor(R.color.black)));
		colorButton.setBackgroundTintList(ColorStateList.valueOf(colorButton.getResources().getColor(R.color.black)));
	}

	void animateInner()
	{
		// Starts fully transparent and fades to opaque over 400 ms. setListener(null) clears any
		// listener left on the view's reused animator.
		bottomInnerView.setAlpha(0f);
		bottomInnerView.animate().alpha(1f).setDuration(400).setListener(null);
	}
}

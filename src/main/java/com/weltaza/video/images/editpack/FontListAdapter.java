/*
 * Shows a fixed list of fonts as rows, with each label drawn in its own typeface loaded from the
 * app's assets, and passes a tapped row's font to the hosting photo editor. The adapter is the
 * click listener for every row. bindFont stores the row index as a text tag on the clickable cell,
 * and onClick parses that tag back to find the asset path. The two static arrays are parallel, so
 * index i pairs fontNames[i] with fontPaths[i].
 */
package com.weltaza.video.images.editpack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltaza.video.R;
import com.weltaza.video.view.CustomTextView;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener
{
	private Context			context;
	public static String[]	fontNames	= new String[]
	{
					"MyRaid Pro", "Curlz MT", "Chiller",
					"Forte", "Gigi Regular", "Harrington"
	};
	/**
	 * Must keep the same length and order as fontNames. getItemCount counts only fontNames, so if
	 * this array were shorter, binding a later row would throw ArrayIndexOutOfBoundsException.
	 */
	public static String[]	fontPaths	= new String[]
	{
					"font/myriad_pro.ttf",
					"font/curlz.ttf",
					"font/chiller.ttf",
					"font/forte.ttf",
					"font/gigi.ttf",
					"font/harington.ttf"
	};

	public FontListAdapter(Context ctxt)
	{
		// Used for inflating and for asset access, and cast to PhotoEditorActivity on click, so it
		// must be that activity or the cast throws ClassCastException.
		this.context = ctxt;
	}

	@Override
	public int getItemCount()
	{
		return fontNames.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHold, int index)
	{
		FontViewHolder holder = (FontViewHolder) viewHold;
		// getItemViewType returns 1 for every position, so every row goes through bindFont.
		int viewtype = getItemViewType(index);
		if (viewtype == 1)
		{
			bindFont(index, holder);
		}
	}

	private void bindFont(int index, FontViewHolder holder)
	{
		holder.nameText.setText(fontNames[index] + "");
		// A new Typeface is created from the asset on every bind, including each time a recycled
		// row is rebound.
		Typeface tmpFont = Typeface.createFromAsset(context.getAssets(), fontPaths[index]);
		if (tmpFont != null)
			holder.nameText.setTypeface(tmpFont);

		// The tag is the index as text, for example "3", which onClick parses back to 3.
		holder.cellLayout.setTag("" + index);
		// alternate row background colors
		if (index % 2 == 0)
			holder.cellParent.setBackgroundColor(Color.parseColor("#eae8e8"));
		else
			holder.cellParent.setBackgroundColor(Color.parseColor("#f1f0f0"));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
	{
		View view;
		// Stays null only for a view type other than 1, which getItemViewType never returns.
		FontViewHolder holder = null;

		switch (viewtype)
		{
			case 1:
				// Reuses the audio list row layout. Its download button and icon are hidden below,
				// so only the name shows.
				view = LayoutInflater.from(context).inflate(R.layout.row_audio_list, parent, false);
				holder = new FontViewHolder(view);

				holder.cellParent = view.findViewById(R.id.llGridParentCell);
				holder.cellLayout = view.findViewById(R.id.rlGridCell);
				// One listener serves all rows. onClick tells the rows apart by the cell's tag,
				// not by the holder.
				holder.cellLayout.setOnClickListener(this);
				holder.nameText = view.findViewById(R.id.tvDisplayName);
				holder.downloadButton = view.findViewById(R.id.ivBtnDownload);
				holder.downloadButton.setVisibility(View.GONE);
				holder.iconView = view.findViewById(R.id.ivIcon);
				holder.iconView.setVisibility(View.GONE);
				break;
		}
		return holder;
	}

	public static class FontViewHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout	cellLayout;
		LinearLayout	cellParent;
		CustomTextView	nameText;
		ImageButton		downloadButton;
		ImageView		iconView;
		public FontViewHolder(View v)
		{
			super(v);
		}
	}

	@Override
	public int getItemViewType(int index)
	{
		return 1;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rlGridCell)
		{
			// the cell's tag holds the font index
			int fontIndex = Integer.parseInt("" + v.getTag());
			// Loads the typeface from the asset again rather than reusing the bound one, and the
			// asset path is passed along with it.
			Typeface tmpFont = Typeface.createFromAsset(context.getAssets(), fontPaths[fontIndex]);
			if (tmpFont != null)
			{
				((PhotoEditorActivity) context).setTextFont(tmpFont, fontPaths[fontIndex]);
			}
		}
	}
}

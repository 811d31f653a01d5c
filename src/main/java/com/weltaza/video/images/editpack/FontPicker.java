/*
 * Fills a layout with one clickable sample per font asset, each shown in its own font, and reports
 * the chosen typeface and its asset path to PhotoEditorActivity.
 */
package com.weltaza.video.images.editpack;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaza.video.images.tovideo.utils.AppUtils;

public class FontPicker {
    Context context;
    /**
     * Asset paths of the fonts; each one's position in the array is the tag its sample carries.
     */
    public static String[] fontFiles = {"font/myriad_pro.ttf", "font/curlz.ttf", "font/chiller.ttf", "font/forte.ttf", "font/gigi.ttf", "font/harington.ttf"};

    View.OnClickListener fontClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag holds the font's index as a string, set in populateFonts; the typeface is
            // loaded from assets again on each click.
            int fontIndex = Integer.parseInt(v.getTag() + "");
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFiles[fontIndex]);
            if (typeface != null) {
                ((PhotoEditorActivity) context).setTextFont(typeface, fontFiles[fontIndex]);
            }
        }
    };

    public FontPicker(Context c) {
        context = c;
    }

    void populateFonts(LinearLayout layout) {
        int fontCount = fontFiles.length;

        for (int i = 0; i < fontCount; i++) {
            TextView sample = new TextView(context);
            sample.setText("AaBbCcDd");
            int padding = AppUtils.dpToPx(16);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            sample.setPadding(padding, 0, padding, 0);
            sample.setGravity(Gravity.CENTER);
            sample.setTextSize(20);
            sample.setLayoutParams(params);
            // Stored as a string and parsed back by fontClickListener to find the font file.
            sample.setTag(i + "");

            sample.setOnClickListener(fontClickListener);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFiles[i]);
            if (typeface != null) {
                sample.setTypeface(typeface);
            }
            layout.addView(sample);
        }
    }
}

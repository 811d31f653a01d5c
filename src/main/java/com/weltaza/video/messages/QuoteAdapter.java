/*
 * Binds a list of Quote objects to a ListView, one item_list row per quote, showing the quote's
 * text in a bold font that is loaded once from the assets. getCount reads the list's current size
 * on each call. Recycled rows keep their views in a holder stored as the tag. Every binding
 * restarts a fast scale-up animation on the row's container.
 */
package com.weltaza.video.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaza.video.R;

import java.util.ArrayList;

public class QuoteAdapter extends BaseAdapter {

    Context context;
    ArrayList<Quote> quotes;
    int selectedPosition = 0;
    Typeface typeface;

    public QuoteAdapter(Context context, ArrayList<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "Caviar_Dreams_Bold.ttf");
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Quote. MessageMainActivity looks up the quote in its own
        // list by that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        QuoteViewHolder holder = new QuoteViewHolder();
        // A new row is inflated only when there is no recycled view to reuse. Its holder is stored
        // as the tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list, null);
            // Locate the TextView and LinearLayout in item_list.xml
            TextView title = (TextView) view.findViewById(R.id.tvQuotes);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.lnrvMainContainer);
            title.setTypeface(this.typeface);
            holder.container = container;
            holder.title = title;
            view.setTag(holder);
        } else {
            // A recycled view carries the holder stored when it was inflated.
            holder = (QuoteViewHolder) convertView.getTag();
        }
        // A quote whose text is null throws NullPointerException here. Quote's no-argument
        // constructor gives an empty string instead.
        holder.title.setText(quotes.get(position).getText().toString());
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_up_fast);
        holder.container.startAnimation(anim);
        return view;
    }

    private static class QuoteViewHolder {
        public TextView title;
        public LinearLayout container;
    }

}

/*
 * Feeds a ListView one row per string in the given array. Each row is inflated from menu_item_list
 * and shows its string in a bold font that is loaded once from the assets. Recycled rows skip the
 * view lookups because their views are kept in a holder stored as the row's tag. Each time a row
 * is bound, a fast scale-up animation is started on its container, so rows animate when first
 * shown and again when scrolled back into view.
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

public class CategoryAdapter extends BaseAdapter {

    Context context;
    String[] categories;
    int selectedPosition = 0;
    Typeface typeface;

    public CategoryAdapter(Context context, String[] categories) {
        this.context = context;
        this.categories = categories;
        // The typeface is created once per adapter instead of once per row, because getView runs
        // for every row that becomes visible.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "Caviar_Dreams_Bold.ttf");
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string, so a caller that wants the label has to
        // index categories with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CategoryViewHolder holder = new CategoryViewHolder();
        // A new row is inflated only when the list offers no recycled view. The holder is then
        // attached as the tag so that later reuse of this view can skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.menu_item_list, null);
            // Locate the TextView and LinearLayout in menu_item_list.xml
            TextView title = (TextView) view.findViewById(R.id.tvStatus);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.lnrvMainContainer);
            title.setTypeface(this.typeface);
            holder.container = container;
            holder.title = title;
            view.setTag(holder);

        } else {
            // A recycled view already carries the holder set in the branch above, so that holder
            // replaces the empty one created before the if.
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.title.setText(categories[position].toString());
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_up_fast);
        holder.container.startAnimation(anim);
        return view;
    }

    private static class CategoryViewHolder {
        public TextView title;
        public LinearLayout container;
    }
}

package com.weltaza.video.images.tovideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.images.menu.adapter.MenuAdapter.MenuItem2;
import com.weltaza.video.view.CustomTextView;
import com.c.a.b.c_2;
import com.c.a.b.d_2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists other apps by package name with a remote icon; a tap opens the store page and reports the
 * click.
 */
public class GlobalMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener {
    private final Context context;
    /**
     * Starts empty and nothing here adds to it, so items must reach it some other way for rows to
     * appear.
     */
    private final List<MenuItem2> items = new ArrayList<>();
    d_2 imageLoader;
    String placeholder = "";

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout group;
        ImageView icon;
        CustomTextView label;


        public MenuViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override


    public int getItemViewType(int position) {
        return 1;
    }

    public GlobalMenuAdapter(Context context, d_2 imageLoader) {

        this.context = context;

        this.imageLoader = imageLoader;


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
        if (getItemViewType(position) == 1) {
            bindItem(position, menuViewHolder);
        } else if (getItemViewType(position) == 2) {
            bindHeader(menuViewHolder);
        }

    }

    private void bindItem(int position, final MenuViewHolder holder) {

        // Icon address is built from the package name, e.g. package "x.y" loads
        // ".../listsmallicon/x.y.png".
        String url = "http://www.apps-host.example/applist/appicons/listsmallicon/" + items.get(position).packageName + ".png";
        imageLoader.a(url, holder.icon, new c_2.a_2()
                .a(android.R.color.transparent)
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a());
        holder.label.setText(items.get(position).label);


        // Position is kept as a string tag on the group view for onClick.
        holder.group.setTag("" + position);

    }

    private void bindHeader(MenuViewHolder holder) {


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder vh = null;

        MenuViewHolder menuViewHolder;

        View v;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.item_global_menu, parent, false);

                menuViewHolder = new MenuViewHolder(v);

                menuViewHolder.group = (LinearLayout) v.findViewById(R.id.llGroup);
                menuViewHolder.icon = (ImageView) v.findViewById(R.id.ivIcon);
                // The click listener is on the group view, whose id is llGroup.
                menuViewHolder.group.setOnClickListener(this);


                menuViewHolder.label = (CustomTextView) v.findViewById(R.id.tvLabel);
                vh = menuViewHolder;


                break;
        }

        return vh;
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {

            // Only views with id ivCard are handled, so clicks on the group row fall through this
            // switch.
            case R.id.ivCard:
                int position = Integer.parseInt("" + view.getTag());
                String  url ="market://details?id="+items.get(position).packageName;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // The report runs on a background thread and its result is ignored, so the store
                // page opens whether or not it succeeds.
                new SendClickCountTask(items.get(position).packageName).execute();
                context.startActivity(i);

                break;
        }


    }


    // Reports a click on an app entry to the click-count web service
    class SendClickCountTask extends AsyncTask<Void,String, String> {


        /**
         * Permits all operations for the worker thread that runs this task.
         */
        final StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        String packageName="";
        public SendClickCountTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected String doInBackground(Void... params) {
            StrictMode.setThreadPolicy(threadPolicy);
            org.a.a.h request = new org.a.a.h("ns_songlist", "clickcount_bypackagename");
            // 110 is passed to the envelope as given; the flag p is set before sending.
            org.a.a.j envelope = new org.a.a.j(110);
            org.a.a.g property = new org.a.a.g();
            property.a("packagename");
            property.b((Object) packageName);
            request.a(property);

            envelope.a(request);
            envelope.p = true;



            try {
                org.a.b.a_2 ht = new org.a.b.a_2("http://www.apps-host.example/vm/ws_songlist.asmx");
                // Network and parse failures are swallowed, so a failed report leaves no trace and
                // the task always returns null.
                ht.a("ns_songlist/" + "clickcount_bypackagename", envelope);
            } catch (SocketTimeoutException e) {
            } catch (IOException | XmlPullParserException e) {

            }

            return null;
        }



    }


}

/*
 * Shows a list of app entries, each with a remote icon looked up by package name and a text label,
 * and turns a tap into a store visit plus a click report. setItems replaces the backing list and
 * refreshes the rows. onCreateViewHolder makes this adapter the click listener of every row's
 * group view, and bindItem stores the row position on that view as a string tag. onClick reads the
 * tag back to find the entry, starts a SendClickCountTask for its package name, and opens the
 * entry's market details page.
 */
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
import com.weltaza.video.images.menu.MenuItem2;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GlobalMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  View.OnClickListener {
    private final Context context;
    /**
     * Starts empty; setItems fills it.
     */
    private final List<MenuItem2> items = new ArrayList<>();
    ImageLoader imageLoader;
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
        // Every row uses type 1, the only type onCreateViewHolder inflates, so onBindViewHolder
        // sends each row to bindItem.
        return 1;
    }

    public GlobalMenuAdapter(Context context, ImageLoader imageLoader) {

        this.context = context;

        this.imageLoader = imageLoader;


    }

    /**
     * The given entries are copied into the adapter's own final list, so later changes to the
     * caller's list show only after another setItems call; an empty list clears the menu.
     */
    public void setItems(ArrayList<MenuItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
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

        // Each icon is fetched by package name. The options cache it in memory and on disk so a
        // row scrolled back into view does not fetch it again, and RGB_565 drops alpha to use two
        // bytes per pixel.
        String url = "http://www.apps-host.example/applist/appicons/listsmallicon/" + items.get(position).packageName + ".png";
        imageLoader.displayImage(url, holder.icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        holder.label.setText(items.get(position).label);


        // The position is stored as a string because onClick parses it back with Integer.parseInt;
        // it is rewritten on every bind, so a reused row points at its current entry.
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

            case R.id.llGroup:
                int position = Integer.parseInt("" + view.getTag());
                // The market URI is built from the same entry's package name that the click report
                // sends.
                String  url ="market://details?id="+items.get(position).packageName;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // The report runs on a background thread and the activity start that follows does
                // not wait for it.
                new SendClickCountTask(items.get(position).packageName).execute();
                context.startActivity(i);

                break;
        }


    }


    // Reports a click on an app entry to the click-count web service
    class SendClickCountTask extends AsyncTask<Void,String, String> {


        /**
         * StrictMode thread policies apply per thread, so this permit-all policy is set inside
         * doInBackground, on the worker thread that makes the request.
         */
        final StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        String packageName="";
        public SendClickCountTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected String doInBackground(Void... params) {
            StrictMode.setThreadPolicy(threadPolicy);
            // Builds a SOAP 1.1 request for clickcount_bypackagename in the ns_songlist namespace
            // whose only property, packagename, carries the package name; dotNet is ksoap2's flag
            // for .NET-style encoding.
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("ns_songlist", "clickcount_bypackagename");
            org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            org.ksoap2.serialization.PropertyInfo property = new org.ksoap2.serialization.PropertyInfo();
            property.setName("packagename");
            property.setValue(packageName);
            request.addProperty(property);

            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;



            try {
                org.ksoap2.transport.HttpTransportSE ht = new org.ksoap2.transport.HttpTransportSE("http://www.apps-host.example/vm/ws_songlist.asmx");
                // The SOAP action is the namespace and method name joined by a slash. The reply is
                // never read, and timeouts, IO errors and parse errors are all caught, so the task
                // ends the same way whether or not the call worked.
                ht.call("ns_songlist/" + "clickcount_bypackagename", envelope);
            } catch (SocketTimeoutException e) {
            } catch (IOException | XmlPullParserException e) {

            }

            return null;
        }



    }


}

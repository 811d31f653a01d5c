/*
 * Shows a three-column grid of other apps listed by a remote JSON service. A background task
 * fetches and parses the list into the apps and adTitle fields. Back on the main thread it sets
 * the title and attaches AppsAdapter, which binds each icon and name. Tapping a cell logs an
 * analytics selection event and opens that app's store URL.
 */
package com.weltaza.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltaza.video.model.TextRecord;
import com.weltaza.video.util.HttpFetcher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MoreAppsActivity extends android.support.v7.app.AppCompatActivity {
    RecyclerView recyclerView;
    TextView titleView;
    ArrayList<TextRecord> apps;
    String response = null;
    String adTitle = "";
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moreapps_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Our More Apps");

        titleView = (TextView) findViewById(R.id.tvTitle);
        // "Loading..." stays visible unless the fetch returns a non-empty list with a non-null
        // adTitle.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Loading...");

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        recyclerView = (RecyclerView) findViewById(R.id.stickers_recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);

        new LoadAppsTask().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return fetchMoreApps(voids);
        }

        /**
         * Runs off the main thread and writes response, apps and adTitle, which onPostExecute
         * reads afterwards. The reply must be an object with a "data" array and an "adTitle"
         * string, and each entry needs appname, appurl, appicon and id. A null response leaves
         * apps null, so no adapter is set.
         */
        protected Void fetchMoreApps(Void... voids) {
            HttpFetcher hf = new HttpFetcher();
            response = hf.fetch("https://apps.example/services/getMoreAppDetails.php?&appversion=1");
            Log.d("Response=", String.valueOf(response));
            if (response != null) {
                try {
                    JSONObject jObj;
                    jObj = new JSONObject(response);
                    JSONArray moreAppList = jObj.getJSONArray("data");

                    adTitle = jObj.getString("adTitle");
                    // apps is assigned before the loop, so a missing key partway through leaves a
                    // partial list; the error is then reported and the activity finishes.
                    apps = new ArrayList<TextRecord>();

                    for (int i = 0; i < moreAppList.length(); i++) {
                        TextRecord app = new TextRecord();

                        JSONObject moreApp = moreAppList.getJSONObject(i);
                        app.setName(moreApp.getString("appname"));
                        app.setStoreUrl(moreApp.getString("appurl"));
                        app.setIconUrl(moreApp.getString("appicon"));
                        app.setId(moreApp.getString("id"));
                        apps.add(app);
                    }


                } catch (Exception e) {
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                    finish();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResults(result);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread and can touch the views.
         */
        protected void showResults(Void result) {
            super.onPostExecute(result);

            if (apps != null) {
                if (apps.size() > 0) {
                    if (adTitle != null)
                        titleView.setText(adTitle);
                }

            }

            if (apps != null) {
                recyclerView.setAdapter(new AppsAdapter(apps, MoreAppsActivity.this));
            }
        }
    }

    /**
     * ACTION_VIEW lets the system pick a handler for the URL; if none can be started, the
     * exception is reported instead of crashing the activity.
     */
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {

            FirebaseCrash.report(e);

        }
    }

    /**
     * Grid adapter; the overrides forward to the named create and bind methods below.
     */
    class AppsAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final Context context;
        private ArrayList<TextRecord> apps;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAppViewHolder(parent, viewType);
        }

        AppsAdapter(ArrayList<TextRecord> apps, Context context) {
            this.apps = apps;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public AppsAdapter.AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(inflater.inflate(R.layout.moreapp_item, parent, false));
        }

        public void bindViewHolder(AppsAdapter.AppViewHolder holder, int position) {
            // Glide loads each icon asynchronously into the cell, using the application context.
            Glide.with(getApplicationContext()).load(apps.get(position).getIconUrl()).into(holder.image);

            holder.appName.setText(apps.get(position).getName());

        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return apps == null ? 0 : apps.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView appName;

            AppViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.sticker_image);
                appName = (TextView) view.findViewById(R.id.tvAppName);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be -1 while the adapter is updating, so the check
                        // skips clicks that have no item behind them. The app's id travels as the
                        // content type of the event.
                        int pos = getAdapterPosition();
                        if (pos >= 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "moreappclicked");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "moreappclicked");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, apps.get(pos).getId());
                            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            openUrl(apps.get(pos).getStoreUrl());

                        }
                    }
                });
            }

        }

    }

}

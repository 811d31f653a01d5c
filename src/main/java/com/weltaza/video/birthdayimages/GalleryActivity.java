/*
 * Shows a two-column grid of category tiles and a navigation drawer of category names, and both
 * open DetailImageGallery with the chosen category's id and name. onCreate reads a Parcelable list
 * of categories and a JSON string from the launching Intent. The list feeds the grid adapter, and
 * loadCategories turns the JSON into drawer submenus and fills categoryIds, which
 * onNavigationItemSelected later looks up. A banner ad loads unless the "unlockedad" preference is
 * true.
 */
package com.weltaza.video.birthdayimages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.util.PrefsHelper;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    String imagesList = null;
    ArrayList<CategoryItem> categories = new ArrayList<>();
    boolean paused = false;
    ArrayList<JSONArray> categoryArrays = new ArrayList<>();
    /**
     * Maps each drawer entry's trimmed title to its cate_id. loadCategories fills it and
     * onNavigationItemSelected reads it; if two entries share a name, the id put last wins.
     */
    Map<String,String> categoryIds = new HashMap<>();
    NavigationView navigationView;
    int cateType;
    private BroadcastReceiver receiver;
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_menulist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar); DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle); drawer.setBackgroundColor(Color.WHITE); toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view); navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        RecyclerView rv_photo = (RecyclerView) findViewById(R.id.rv_images); rv_photo.setHasFixedSize(true);
        // Keeps up to 10 off-screen item views ready, so scrolling back a short way reuses them
        // without going through the recycled pool.
        rv_photo.setItemViewCacheSize(10); rv_photo.setDrawingCacheEnabled(true); rv_photo.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv_photo.setLayoutManager(gridLayoutManager);
        AdView mAdView = (AdView) findViewById(R.id.adView_3);
        // The "unlockedad" preference defaults to false, so the banner loads unless it was set;
        // otherwise GONE removes the ad view from the layout.
        boolean islock = new PrefsHelper(this).getBooleanPref("unlockedad", false);
        if (!islock) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else { mAdView.setVisibility(View.GONE);}
        try {
            // getExtras() returns null when the Intent has no extras, and the exception that
            // follows is caught, so cateType keeps its default of 0.
            cateType = getIntent().getExtras().getInt("cateType");
        } catch (Exception e) {}
        // If the extras are absent, the exception is swallowed and the adapter gets whatever
        // categories holds at that point; a missing "categories" leaves the grid empty.
        try {
            imagesList = getIntent().getExtras().getString("imageslist");
            categories = this.getIntent().getExtras().getParcelableArrayList("categories");
            // Replacing null with an empty list keeps the adapter's items.size() call valid.
            if (categories == null) categories = new ArrayList<>();
            loadCategories(imagesList);
        } catch (Exception e) {}
        rv_photo.setAdapter(new GalleryAdapter(this, categories));
    }

    /**
     * Expects an object whose "category" array holds entries with "cate_id" and "catename", and
     * rebuilds the drawer menu from scratch. Any JSON error is swallowed, so the menu keeps
     * whatever was added up to that point. For example, entries (25000 "Wishes"), (101 "Cake"),
     * (102 "Cards") give a black header "Wishes" with two indented items and categoryIds
     * {"Cake":"101","Cards":"102"}.
     */
    void loadCategories(String jsonInString) {
        if (jsonInString != null && jsonInString != "") {
            ArrayList<JSONArray> categories = new ArrayList<JSONArray>();
            try {
                JSONObject reader = new JSONObject(jsonInString);
                categoryArrays = new ArrayList<JSONArray>();
                JSONArray category = reader.getJSONArray("category");
                int j = 0;
                Menu menulist = navigationView.getMenu();
                // Clearing first means a second call replaces the entries instead of appending
                // duplicates.
                menulist.clear();
                // Each state set pairs by index with a colour: unchecked and default share one
                // colour and checked uses the other. The first matching set wins, so the empty
                // default set must stay last.
                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked},  // unchecked
                        new int[]{android.R.attr.state_checked},  // checked
                        new int[]{}  // default
                };
                int[] colors = new int[]{
                        Color.parseColor("#747474"),
                        Color.parseColor("#007f42"),
                        Color.parseColor("#747474"),
                };
                ColorStateList csl = new ColorStateList(states, colors);
                navigationView.setItemTextColor(csl);
                SubMenu subMenu = null;

                // Entries are read in order: a "25000" entry opens a new submenu header, and each
                // following entry is added under the most recent header. If a non-header comes
                // before any header, subMenu is null and the catch ends the loop.
                for (int i = 0; i < category.length(); i++) {
                    Log.i("Size of Array:=", "" + category.length());
                    if (category.getJSONObject(i).getString("cate_id").equalsIgnoreCase("25000")) {
                        subMenu = menulist.addSubMenu(category.getJSONObject(i).get("catename").toString());
                        // j counts the headers added so far. Only addSubMenu adds top-level items
                        // to the cleared menu, so getItem(j) is the header just created.
                        MenuItem item = menulist.getItem(j);
                        j++;
                        // The span draws the header text in black, overriding the ColorStateList
                        // for that title.
                        SpannableString title = new SpannableString(item.getTitle());
                        title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), 0);
                        item.setTitle(title);
                    } else {
                        // The two leading spaces indent the entry on screen. The map key is
                        // trimmed so it matches the trimmed title used in
                        // onNavigationItemSelected.
                        subMenu.add("  " + category.getJSONObject(i).getString("catename"));
                        categoryIds.put(category.getJSONObject(i).getString("catename").trim(), category.getJSONObject(i).getString("cate_id"));
                    }
                }

            } catch (Exception e) {}
        }
    }    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.application_menu, menu);
        return true;
    }    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the toolbar's home/up button is handled, and it acts as back. Other items return
        // false, so the framework can still process them.
        switch (item.getItemId()) {
            case android.R.id.home:
                consumed = true;
                onBackPressed();
                break;
        }
        return consumed;
    }    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }    @Override
    public void onResume() {
        super.onResume();
        paused = false;

    }    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    /**
     * Finds the id by the tapped title with its indent trimmed off. A title missing from
     * categoryIds puts a null cate_id into the extras.
     */
    @Override    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        String categoryName = item.getTitle().toString().trim();
        String id = categoryIds.get(categoryName);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(getApplicationContext(), DetailImageGallery.class);
        intent.putExtra("cate_id", id);
        intent.putExtra("cate_name", categoryName);
        startActivity(intent);
        return true;
    }

    /**
     * Binds each CategoryItem into an item_photo row, with the image loaded through Picasso and
     * the name in the text view. A tap on a row opens DetailImageGallery for that position.
     */
    private class GalleryAdapter extends RecyclerView.Adapter {
        private ArrayList<CategoryItem> items;
        private Context context;

        public GalleryAdapter(Context context, ArrayList<CategoryItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Looks up the two child views once per inflated row and makes the whole row the click
         * target.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView thumbnail;
            public TextView title;
            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
                title = (TextView) itemView.findViewById(R.id.tvCateName);
                itemView.setOnClickListener(this);
            }

            @Override            public void onClick(View view) {
                // getAdapterPosition() may return NO_POSITION while the adapter is updating; that check prevents an
                // index error on the click.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    Intent intent = new Intent(context, DetailImageGallery.class);
                    intent.putExtra("cate_id", categories.get(pos).getCateId());
                    intent.putExtra("cate_name", categories.get(pos).getCateName());
                    startActivity(intent);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the view itself; parent still
            // supplies the layout params.
            View view = inflater.inflate(R.layout.item_photo, parent, false);
            PhotoViewHolder viewHolder = new PhotoViewHolder(view);
            return viewHolder;
        }

        public void bindPhotoViewHolder(PhotoViewHolder holder, int position) {
            String img = categories.get(position).getImageUrl();
            // Picasso loads the URL asynchronously and shows R.drawable.loading until it finishes.
            // Calling into() on a recycled holder replaces any earlier request for that ImageView.
            Picasso.with(getApplicationContext()).load(img).placeholder(R.drawable.loading).into(holder.thumbnail);
            holder.title.setText(categories.get(position).getCateName());
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPhotoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            bindPhotoViewHolder(photoViewHolder, pos);
        }
    }}

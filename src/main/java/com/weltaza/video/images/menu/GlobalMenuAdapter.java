/*
 * Feeds the drawer's suggested-app rows. Each row shows an item's label and an icon loaded from a
 * path built from its package name. Tapping a row opens the store page for that package. Items are
 * replaced wholesale through setItems, and getCount, getItem and getItemAt all read the adapter's
 * own list, so they stay in step. The constructor stores the context in a static field later used
 * to start the store intent, and configures the shared ImageLoader before any row is bound.
 */
package com.weltaza.video.images.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltaza.video.R;
import com.weltaza.video.view.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class GlobalMenuAdapter extends ArrayAdapter {
  /**
   * Backing list for every read; ArrayAdapter's own storage, created empty by super, is not used
   * by this class.
   */
  private final List<MenuItem2> items = new ArrayList<>();
  private final LayoutInflater inflater;
  /**
   * Static, so all instances share it and the most recently created adapter decides which context
   * starts store intents.
   */
  private static Context appContext;
  ImageLoader imageLoader;

  @Override
  public Object getItem(int i) {
    return getItemAt(i);
  }

  public GlobalMenuAdapter(Context context) {
    super(context, 0);
    appContext = context;
    inflater = LayoutInflater.from(context);

    initImageLoader();
  }

  /**
   * Clears first so each load replaces rather than appends; the entries are copied into this list,
   * so later changes to the caller's list do not reach the adapter.
   */
  public void setItems(ArrayList<MenuItem2> items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so a row's id changes when setItems replaces the list.
    return position;
  }

  public MenuItem2 getItemAt(int position) {
    return items.get(position);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ItemViewHolder holder;

    // A recycled row carries its holder in its tag, so the findViewById lookups run only when a
    // row is first inflated.
    if (convertView == null) {
      holder = new ItemViewHolder();

      convertView = inflater.inflate(R.layout.item_global_menu, parent, false);
      holder.container = (LinearLayout) convertView.findViewById(R.id.llGroup);
      holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
      holder.label = (CustomTextView) convertView.findViewById(R.id.tvLabel);

      convertView.setTag(holder);
    } else {
      holder = (ItemViewHolder) convertView.getTag();
    }

    final MenuItem2 item = getItemAt(position);

    holder.label.setText(item.label);

    // The icon is the fixed icon path followed by the package name and ".png"; for package a.b.c
    // the file requested is a.b.c.png.
    String iconUrl = "http://apps.example/applist/appicons/listsmallicon/"
        + item.packageName + ".png";

    imageLoader.displayImage(iconUrl, holder.icon);

    // The listener is set again on every bind, so a recycled row opens the package of its current
    // position rather than the one it was first built for.
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
            .parse("market://details?id=" + item.packageName));

        // The task is started and the store page opened right after, without waiting for the task.
        new PackageClickTask(item.packageName).execute();

        appContext.startActivity(goToMarket);
      }
    });

    return convertView;
  }

  private class ItemViewHolder {
    LinearLayout container;
    ImageView icon;
    CustomTextView label;
  }

  private void initImageLoader() {
    // Configures the shared loader singleton with RGB_565 decoding and a 400 ms fade-in
    // display; every adapter instance reconfigures it.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).defaultDisplayImageOptions(
        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
            .build()).build();

    imageLoader = ImageLoader.getInstance();
    imageLoader.init(config);

  }

  /**
   * Made for each row tap with the tapped package name; doInBackground hands off to runTask, which
   * returns null, so the task's result is always null.
   */
  class PackageClickTask extends AsyncTask<Void, Integer, String> {

    String packageName;

    final StrictMode.ThreadPolicy policy =
        new StrictMode.ThreadPolicy.Builder().permitAll().build();

    public PackageClickTask(String packageName) {
      this.packageName = packageName;
    }

    @Override
    protected String doInBackground(Void... params) {
      return runTask(params);
    }

    protected String runTask(Void... params) {
      return null;
    }
  }
}

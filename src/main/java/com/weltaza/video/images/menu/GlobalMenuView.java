/*
 * Drawer menu list: a header of fixed entries that open the app's feature screens or outside
 * intents, followed by adapter rows suggesting other apps not installed on the device. populate
 * runs after the header listener is set: it adds the header, attaches the adapter and, when the
 * network is up, runs AppCheckTask to load the app list in the background and show the rows.
 * Header taps go to the listener first, then the view launches the matching screen. The images
 * entry fetches category JSON with CategoryLoadTask and caches it in fields for later taps.
 */
package com.weltaza.video.images.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltaza.video.MoreAppsActivity;
import com.weltaza.video.R;
import com.weltaza.video.WebviewActivity;
import com.weltaza.video.util.HttpFetcher;
import com.weltaza.video.birthdayimages.CategoryItem;
import com.weltaza.video.birthdayimages.GalleryActivity;
import com.weltaza.video.cards.CardActivity;
import com.weltaza.video.images.tovideo.activity.DraftActivity;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.applist.AppConfig;
import com.weltaza.video.images.tovideo.applist.AppListLoader;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.messages.MessageMainActivity;
import com.weltaza.video.nameoncake.ui.CakeEditor;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalMenuView extends ListView implements View.OnClickListener {

  private GlobalMenuAdapter adapter;
  private GlobalMenuHeaderListener headerListener;
  /**
   * Header rows found in addHeader; suggestionItem starts hidden and is shown only once
   * AppCheckTask finds apps to list.
   */
  LinearLayout nameOnCakeItem, photoCardItem, birthdayImagesItem, birthdayFramesItem,
      birthdayMessagesItem, draftItem, privacyItem, themesItem, rateItem, moreAppsItem,
      suggestionItem, tellFriendItem;
  /**
   * Rows for the adapter, rebuilt by each AppCheckTask run on a worker thread and read on the UI
   * thread in onPostExecute.
   */
  ArrayList<MenuItem2> appItems;
  /**
   * The context this menu was made with, which must be an Activity for the crop start cast and the
   * progress dialog.
   */
  private Context appContext;
  HttpFetcher fetcher = new HttpFetcher();
  /**
   * Cache for the images entry: categoriesJson holds the fetched text, categories its parsed
   * entries and moreApps an empty list; a tap skips the fetch only when all three are non-null.
   */
  String categoriesJson;
  ArrayList<CategoryItem> categories;
  ArrayList<Object> moreApps;

  public GlobalMenuView(Context context) {
    super(context);
    appContext = context;
    configureList();
  }

  private void configureList() {
    setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    setDivider(getResources().getDrawable(R.mipmap.ic_launcher));
    // A zero divider height means no divider is drawn between rows despite the drawable set above.
    setDividerHeight(0);
    setBackgroundColor(Color.WHITE);
  }

  private void setupAdapter() {

    // getContext() here is the same context the constructor stored in appContext.
    adapter = new GlobalMenuAdapter(getContext());
    setAdapter(adapter);
  }

  private void addHeader() {
    setHeaderDividersEnabled(true);

    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_global_menu_header, null);

    draftItem = (LinearLayout) view.findViewById(R.id.lldraft);
    draftItem.setOnClickListener(this);

    nameOnCakeItem = (LinearLayout) view.findViewById(R.id.llNameOnCake);
    nameOnCakeItem.setOnClickListener(this);

    photoCardItem = (LinearLayout) view.findViewById(R.id.llPhotoCard);
    photoCardItem.setOnClickListener(this);

    birthdayFramesItem = (LinearLayout) view.findViewById(R.id.llBirthdayFrames);
    birthdayFramesItem.setOnClickListener(this);

    birthdayImagesItem = (LinearLayout) view.findViewById(R.id.llBirthdayImages);
    birthdayImagesItem.setOnClickListener(this);

    birthdayMessagesItem = (LinearLayout) view.findViewById(R.id.llBirthdayMessages);
    birthdayMessagesItem.setOnClickListener(this);

    privacyItem = (LinearLayout) view.findViewById(R.id.llprivacy);
    privacyItem.setOnClickListener(this);

    themesItem = (LinearLayout) view.findViewById(R.id.llgetthemes);
    themesItem.setOnClickListener(this);

    rateItem = (LinearLayout) view.findViewById(R.id.llrateus);
    rateItem.setOnClickListener(this);

    moreAppsItem = (LinearLayout) view.findViewById(R.id.llmorebydeveloper);
    moreAppsItem.setOnClickListener(this);

    tellFriendItem = (LinearLayout) view.findViewById(R.id.lltellafriend);
    tellFriendItem.setOnClickListener(this);

    suggestionItem = (LinearLayout) view.findViewById(R.id.llsuggestion);
    // Hidden until showAppsIfAny finds rows, and given no click listener, so onClick never
    // receives taps on it.
    suggestionItem.setVisibility(View.GONE);

    // The header sits above the adapter rows and scrolls with them as part of the list.
    addHeaderView(view);
  }

  @Override
  public void onClick(View v) {
    // Without a listener a tap does nothing; with one, the listener hears every header tap before
    // the matching screen opens.
    if (headerListener != null) {

      headerListener.onGlobalMenuHeaderClick(v);

      switch (v.getId()) {
        case R.id.llBirthdayFrames:
          // appContext must be an Activity here; the crop result returns to that activity's
          // onActivityResult, which in DrawerActivity opens the editor.
          CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(((Activity) appContext));
          break;
        case R.id.llBirthdayImages:
          // If a fetch returned null text, categoriesJson stays null and the next tap fetches
          // again; after a successful load all three fields are set and later taps open the
          // gallery directly.
          if (categories == null || moreApps == null || categoriesJson == null) {
            new CategoryLoadTask().execute();
          } else {
            Handler handler = new Handler();

            // Opens GalleryActivity 100 ms later with the cached categories, the empty app list
            // and the raw JSON text.
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                Intent intent = new Intent(appContext, GalleryActivity.class);
                Bundle b = new Bundle();
                b.putParcelableArrayList("categories", categories);
                b.putParcelableArrayList("moreapps", (ArrayList) moreApps);
                intent.putExtra("imageslist", categoriesJson);
                intent.putExtras(b);
                appContext.startActivity(intent);
              }
            }, 100);
          }
          break;
        case R.id.llBirthdayMessages:
          // Any failure to start the screen is caught and ignored, so the tap then does nothing.
          try {
            Intent messagesIntent = new Intent(appContext, MessageMainActivity.class);
            messagesIntent.putExtra("cate_id", 5);
            appContext.startActivity(messagesIntent);
          } catch (Exception e) {
          }

          break;
        case R.id.llNameOnCake:
          Intent cakeIntent = new Intent(appContext, CakeEditor.class);
          appContext.startActivity(cakeIntent);
          break;
        case R.id.llPhotoCard:
          Intent intent = new Intent(appContext, CardActivity.class);
          appContext.startActivity(intent);
          break;
        case R.id.lldraft:
          Intent draftIntent = new Intent(appContext, DraftActivity.class);
          appContext.startActivity(draftIntent);
          break;

        case R.id.llgetthemes:
          Intent themesIntent = new Intent(appContext, GiftThemeListActivity.class);
          appContext.startActivity(themesIntent);
          break;

        case R.id.llprivacy:
          Intent privacyIntent = new Intent(appContext, WebviewActivity.class);
          appContext.startActivity(privacyIntent);
          break;

        case R.id.llrateus:
          // Opens this app's own store page, built from its package name with the market scheme.
          final String appPackageName = appContext.getPackageName();
          appContext.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + appPackageName)));
          break;
        case R.id.lltellafriend:
          // Shares a plain-text link to this app's store page through the system chooser; any
          // exception is caught and ignored.
          try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Birthday Video Maker App");
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Create Birthday Video Using: - "
                    + "https://play.google.com/store/apps/details?id="
                    + appContext.getPackageName());

            appContext.startActivity(Intent.createChooser(shareIntent, "Share Application"));
          } catch (Exception e) {
          }
          break;

        case R.id.llmorebydeveloper:
          Intent intentApps = new Intent(appContext, MoreAppsActivity.class);
          appContext.startActivity(intentApps);
          break;
      }
    }
  }

  public void setOnHeaderClickListener(DrawerActivity listener) {
    // The argument must implement GlobalMenuHeaderListener or this cast throws ClassCastException.
    headerListener = (GlobalMenuHeaderListener) listener;
  }

  public void populate() {
    // Calling populate a second time adds another header and replaces the adapter.
    addHeader();
    setupAdapter();

    // Without a network the suggestion rows and their header stay hidden.
    if (AppUtils.isNetworkAvailable(appContext)) {
      new AppCheckTask().execute();
    }
  }

  public interface GlobalMenuHeaderListener {
    void onGlobalMenuHeaderClick(View v);
  }

  /**
   * Runs on the images entry's first tap, or on any tap while a cache field is still null.
   */
  private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog needs an Activity context; onPostExecute dismisses it whether or not the fetch
      // worked.
      progressDialog = new ProgressDialog(appContext);
      progressDialog.setMessage("Getting Images....");
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

      // Runs on a worker thread and writes the shared field that onPostExecute and onClick later
      // read on the UI thread.
      categoriesJson = fetcher.fetch("https://services.example/services/getBirthdayCategory.php");

      return null;
    }

    protected void onPostExecute(Void result) {

      super.onPostExecute(result);
      if (progressDialog != null)
        progressDialog.dismiss();
      // Reset before parsing, so a parse error keeps the categories added before it.
      categories = new ArrayList<>();

      try {

        JSONObject json = new JSONObject(categoriesJson);
        JSONArray categoryarr = json.getJSONArray("category");

        CategoryItem cat;
        String id;
        for (int a = 0; a < categoryarr.length(); a++) {
          id = categoryarr.getJSONObject(a).getString("cate_id");
          // Entries whose cate_id equals 25000, ignoring case, are left out of the list.
          if (!id.equalsIgnoreCase("25000")) {
            cat =
                new CategoryItem(categoryarr.getJSONObject(a).getString("cate_id"), categoryarr
                    .getJSONObject(a).getString("catename"), categoryarr.getJSONObject(a)
                    .getString("imgUrl"));
            categories.add(cat);
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

      // Always an empty list, which is enough for it to pass onClick's cache check.
      moreApps = new ArrayList<>();

      try {

        // Parses the text again only as a check: if it is null or not a JSON object, the exception
        // is caught and the gallery is not opened.
        new JSONObject(categoriesJson);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(appContext, GalleryActivity.class);
            Bundle b = new Bundle();
            b.putParcelableArrayList("categories", categories);
            b.putParcelableArrayList("moreapps", (ArrayList) moreApps);
            intent.putExtra("imageslist", categoriesJson);
            intent.putExtras(b);
            appContext.startActivity(intent);
          }
        }, 100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public class AppCheckTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected void onPreExecute() {
      try {
        // Sets the shared package name on the UI thread before the background load begins.
        AppConfig.packageName = appContext.getPackageName();
      } catch (Exception e) {
        AppConfig.packageName = "com.example.oauth.instagram";
      }
    }

    @Override
    protected void onPostExecute(Boolean result) {
      showAppsIfAny(result);
    }

    @Override
    public Boolean doInBackground(Void... params) {

      AppConfig.appNames = new AppListLoader().load();

      // Reset on each run, so a failed load leaves an empty list and showAppsIfAny shows nothing.
      appItems = new ArrayList<>();

      if (AppConfig.appNames == null) {
        return false;
      }

      // Each entry is "packageName,label"; only apps that are not installed are listed
      for (int i = 0; i < AppConfig.appNames.length; i++) {
        String[] listitem = AppConfig.appNames[i].toString().split(",");

        if (!isInstalled(listitem[0])) {
          // Each item gets its index in the full list, so indexes skip installed apps: if entry 1
          // is installed, the items carry 0 and 2.
          MenuItem2 item = new MenuItem2(listitem[1], listitem[0], i);
          appItems.add(item);
        }
      }

      return true;

    }

    protected void showAppsIfAny(Boolean result) {
      // Rows and the suggestion header appear only when the load succeeded and found at least one
      // app that is not installed.
      if (result && appItems.size() > 0) {
        suggestionItem.setVisibility(View.VISIBLE);
        adapter.setItems(appItems);
      }
    }

  }

  /**
   * getPackageInfo throws when the package is absent, leaving false; any other exception also
   * counts as not installed.
   */
  private boolean isInstalled(String packageName) {
    boolean installed = false;
    try {

      appContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      installed = true;

    } catch (Exception e) {
    }

    return installed;
  }
}

/*
 * Base activity that puts any layout given to setContentView inside a side drawer holding a
 * GlobalMenuView, and receives the image-crop result that the menu's frames entry starts.
 * setContentView inflates the layout, finds the toolbar and swaps its navigation icon. Unless
 * shouldUseDrawer is overridden to return false, it then builds the drawer with DrawerBuilder and
 * fills the menu. onActivityResult stores the cropped image's URI through the application's
 * PreferenceManager and opens EditImageActivity.
 */
package com.weltaza.video.images.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.photoframes.EditImageActivity;
import com.theartofdev.edmodo.cropper.CropImage;

public class DrawerActivity extends AppCompatActivity {

  Toolbar toolbar;

  protected DrawerLayout drawerLayout;
  GlobalMenuView drawerMenu;
  PreferenceManager preferences;

  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);

    toolbar = (Toolbar) findViewById(R.id.maintoolbar);
    setupNavigationIcon();

    // The drawer is built only after super.setContentView, because DrawerBuilder moves the
    // activity's existing content view into the drawer.
    if (shouldUseDrawer()) {
      setupDrawer();
      showGlobalMenu();
    }

    // The Application object must be a PreferenceManager or this cast throws; onActivityResult
    // relies on this field.
    preferences = (PreferenceManager) getApplication();

  }

  protected void setupNavigationIcon() {
    if (toolbar != null) {
      // The drawable must be a BitmapDrawable for this cast; it is rescaled to 50 by 50 pixels
      // whatever the screen density.
      Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_menu_white)).getBitmap();
      BitmapDrawable bd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, 50, 50, true));

      toolbar.setNavigationIcon(bd);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // Only the crop screen's successful result is handled; other requests and non-OK results do
      // nothing.
      if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
        Uri cropedUri;
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        // Always true here, since the outer check already required RESULT_OK, so the error branch
        // below is never reached.
        if (resultCode == Activity.RESULT_OK) {
          cropedUri = result.getUri();
          preferences.setOutputUri(cropedUri);
          startActivity(new Intent(getApplicationContext(), EditImageActivity.class));
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
          result.getError();
        }
      }
    }

  }

  /**
   * A subclass returns false here to keep its plain layout and skip building the drawer and menu.
   */
  protected boolean shouldUseDrawer() {
    return true;
  }

  private void setupDrawer() {
    drawerMenu = new GlobalMenuView(this);
    // The activity must implement GlobalMenuView.GlobalMenuHeaderListener, since this call casts
    // it to that interface.
    drawerMenu.setOnHeaderClickListener(this);

    drawerLayout = DrawerBuilder.with(this)
        .setLayoutRes(R.layout.drawer_root)
        .setContent(drawerMenu)
        .setDrawerWidth(AppUtils.dpToPx(300))
        .setToolbar(getToolbar())
        .build();
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  protected void showGlobalMenu() {
    drawerMenu.populate();
  }
}

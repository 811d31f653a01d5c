/*
 * Wraps an activity's current content view in a DrawerLayout whose second child holds a supplied
 * menu view. Setters collect a layout resource, toolbar, content view and width. build then
 * inflates or creates the drawer, moves the activity's existing content into its first child, and
 * wires the toolbar's navigation button to toggle the start drawer. Last, it adds the menu view.
 * build must run after the activity's content is set, because attachToActivity takes the first
 * child of android.R.id.content.
 */
package com.weltaza.video.images.menu;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerBuilder {

  public static Builder with(Activity activity) {
    return new Builder(activity);
  }

  public static class Builder {

    private Activity activity;
    private Toolbar toolbar;
    private DrawerLayout.DrawerListener drawerListener;
    private int drawerWidth;
    private int layoutRes;

    private View contentView;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    /**
     * Private and throwing, so a Builder can only be made through the Activity constructor.
     */
    private Builder() {
      throw new RuntimeException("Not supported. Use DrawerBuilder(Activity activity) instead.");
    }

    public Builder setLayoutRes(int layoutRes) {
      this.layoutRes = layoutRes;
      return this;
    }

    public Builder setToolbar(Toolbar toolbar) {
      this.toolbar = toolbar;
      return this;
    }

    public Builder setContent(View contentView) {
      this.contentView = contentView;
      return this;
    }

    /**
     * Only read when no layout resource is set; inflateDrawer then treats it as dp and multiplies
     * by screen density.
     */
    public Builder setDrawerWidth(int drawerWidth) {
      this.drawerWidth = drawerWidth;
      return this;
    }

    /**
     * The steps run in this order: attachToActivity and addContent read the new drawer's children
     * by index, so the drawer must be created first.
     */
    public DrawerLayout build() {
      DrawerLayout drawerLayout = inflateDrawer();
      attachToActivity(drawerLayout);
      bindToolbar(drawerLayout);
      addContent(drawerLayout);
      drawerLayout.setDrawerListener(drawerListener);
      return drawerLayout;
    }

    private DrawerLayout inflateDrawer() {
      DrawerLayout drawerLayout;
      // An inflated layout must have a ViewGroup as child 0 for the main content and another as
      // child 1 for the menu, because later steps cast them by index.
      if (layoutRes != 0) {
        drawerLayout = (DrawerLayout) LayoutInflater.from(activity).inflate(layoutRes, null);
      } else {
        drawerLayout = new DrawerLayout(activity);
        drawerLayout.addView(new FrameLayout(activity), new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT));
        // Width in dp scaled by density: 0 falls back to 240, so at density 2.0 the drawer is 480
        // pixels wide.
        drawerLayout.addView(new FrameLayout(activity),
            new DrawerLayout.LayoutParams((int) ((drawerWidth != 0 ? drawerWidth : 240) * Resources.getSystem()
                .getDisplayMetrics().density), DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
      }
      return drawerLayout;
    }

    // Moves the activity's current content into the drawer's main container
    private void attachToActivity(DrawerLayout drawerLayout) {
      // Takes child 0 of the activity's content frame, so the activity's setContentView must
      // already have run.
      ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
      ViewGroup drawerContent = (ViewGroup) drawerLayout.getChildAt(0);

      View oldContentView = decorView.getChildAt(0);
      decorView.removeView(oldContentView);
      drawerContent.addView(oldContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      decorView.addView(drawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void bindToolbar(final DrawerLayout drawerLayout) {
      if (toolbar != null) {
        // Replaces any click listener the toolbar's navigation button had with one that opens the
        // start drawer when closed and closes it when open.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
              drawerLayout.closeDrawer(Gravity.START);
            } else {
              drawerLayout.openDrawer(Gravity.START);
            }
          }
        });
      }
    }

    private void addContent(DrawerLayout drawerLayout) {
      // A null content view leaves the drawer panel empty.
      if (contentView != null) {
        ViewGroup drawerContent = (ViewGroup) drawerLayout.getChildAt(1);
        drawerContent.addView(contentView, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                DrawerLayout.LayoutParams.MATCH_PARENT));
      }
    }
  }
}

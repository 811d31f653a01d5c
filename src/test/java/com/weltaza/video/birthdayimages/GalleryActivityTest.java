/*
 * Builds GalleryActivity from the extras that open it: a parcelable list of categories for the
 * grid and a JSON string for the navigation drawer. A grid cell and a drawer item must both start
 * DetailImageGallery with that category's cate_id and cate_name. An intent without a category list
 * must still give an empty grid.
 */
package com.weltaza.video.birthdayimages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.SubMenu;

import com.weltaza.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Test
    public void gridAndDrawerFromHomeExtrasOpenTheCategory() {
        ArrayList<CategoryItem> categories = new ArrayList<>();
        categories.add(new CategoryItem("7", "Brother", "http://127.0.0.1:9/brother.jpg"));
        categories.add(new CategoryItem("8", "Sister", "http://127.0.0.1:9/sister.jpg"));
        // The JSON has three rows and the parcelable list has two, so the counts below show which
        // source each view is built from.
        String json = "{\"category\":[{\"cate_id\":\"25000\",\"catename\":\"Family\"},"
                + "{\"cate_id\":\"7\",\"catename\":\"Brother\"},{\"cate_id\":\"8\",\"catename\":\"Sister\"}]}";
        Intent intent = new Intent().putParcelableArrayListExtra("categories", categories).putExtra("imageslist", json);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_images);
        // Two cells, so the grid follows the parcelable list, not the JSON.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        // An explicit layout binds the cells, so position 1 has a view holder to click.
        grid.layout(0, 0, 480, 800);
        // Position 1 is the second parcelable item, which is id 8, Sister.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailImageGallery.class.getName(), opened.getComponent().getClassName());
        assertEquals("8", opened.getStringExtra("cate_id"));
        assertEquals("Sister", opened.getStringExtra("cate_name"));

        // The "25000" row is a section header; the others sit under it and open their category.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Family", menu.getItem(0).getTitle().toString());
        SubMenu family = menu.getItem(0).getSubMenu();
        // Family's submenu holds the two rows that follow the header, with Brother first.
        assertEquals(2, family.size());
        // Calls the drawer's selection listener directly instead of clicking the menu, then drains
        // the main looper in case the launch is posted.
        activity.onNavigationItemSelected(family.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", opened.getStringExtra("cate_id"));
        assertEquals("Brother", opened.getStringExtra("cate_name"));
    }

    @Test
    public void extrasWithoutCategoriesOpenAnEmptyGrid() {
        // This intent has no "categories" extra at all, only an empty JSON list.
        Intent intent = new Intent().putExtra("imageslist", "{\"category\":[]}");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_images)).getAdapter().getItemCount());
    }
}

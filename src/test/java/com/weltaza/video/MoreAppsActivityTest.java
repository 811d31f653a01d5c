/*
 * Opens the more-apps screen with StandInWebServer answering its request. It checks that the
 * received app list fills a three-column grid under the screen's titles, and that tapping the
 * first item starts a view intent for that app's store page.
 */
package com.weltaza.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.video.images.tovideo.LocalHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

    @Test
    public void appsFromTheServerFillAThreeColumnGridAndATapOpensTheLink() throws Exception {
        // Started before the activity, because the activity's setup asks for the app list.
        StandInWebServer.start();
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        assertEquals("Our More Apps", activity.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.stickers_recycler_view);
        // The grid gets its adapter only after the list has arrived, so the test polls until one
        // is set.
        LocalHttp.waitFor(() -> grid.getAdapter() != null);
        assertEquals("More apps from us", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Measuring and laying out at 480 × 800 creates the item views, so a holder exists for
        // position 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Photo Collage", ((TextView) first.itemView.findViewById(R.id.tvAppName)).getText().toString());
        // A tap on the item view itself starts the intent, which the shadow activity records
        // instead of launching.
        first.itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.collage", open.getDataString());
    }
}

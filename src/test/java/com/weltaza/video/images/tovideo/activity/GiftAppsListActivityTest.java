/*
 * Checks that the suggested-apps screen lists only the suggested apps the package manager does not
 * report as installed, and that tapping one opens its store page.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class GiftAppsListActivityTest {

    @Test
    public void listsTheSuggestedAppsNotInstalledAndOpensTheirStorePage() throws Exception {
        // The app-list service suggests com.example.collage and com.example.party; party is installed.
        StandInWebServer.start();
        // Registering com.example.party with the shadow package manager makes it count as
        // installed, so only com.example.collage is left and the list holds one row.
        PackageInfo party = new PackageInfo();
        party.packageName = "com.example.party";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(party);

        GiftAppsListActivity activity = Robolectric.buildActivity(GiftAppsListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        LocalHttp.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llGroup).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.collage"), store.getData());
    }
}

/*
 * Checks that picking one photo on the Instagram grid and pressing Next sends exactly that photo
 * on to SelectImageActivity. The test serves a two-photo JSON body from a local HTTP server and
 * points instagram.api.url at it. It clears the shared AppUtils lists and starts the activity with
 * an instaidx of 1. The @After method stops the server and clears the property.
 */
package com.weltaza.video.images.tovideo.instagram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.SelectImageActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstaMainActivityTest {
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("instagram.api.url");
    }

    @Test
    public void pickedPhotoGoesOnToTheArrangeScreen() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/media.json", ("{\"username\":\"anna\",\"data\":[{\"url\":\"http://a.example/1.jpg\",\"title\":\"one\"},"
                + "{\"url\":\"http://a.example/2.jpg\",\"title\":\"two\"}]}").getBytes());
        server = LocalHttp.serve(bodies);
        // These static lists keep entries from other tests in the same JVM, so they are emptied
        // before the activity starts.
        AppUtils.imageItems.clear();
        AppUtils.albums.clear();
        AppUtils.instagramItems.clear();
        System.setProperty("instagram.api.url", LocalHttp.url(server, "/media.json"));

        InstaMainActivity activity = Robolectric.buildActivity(InstaMainActivity.class,
                new Intent().putExtra("instaidx", 1)).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        // Waiting for position 1 ensures the second cell exists before it is clicked.
        LocalHttp.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSelection).performClick();
        // Selecting one cell must update the toolbar title with the selected count.
        assertEquals("Photos (1)", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        activity.findViewById(R.id.ivBtnNext).performClick();
        // The next screen is polled for here rather than read at once, since it is not started
        // immediately on the click.
        LocalHttp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // The instaidx given at start, 1, must come back unchanged.
        assertEquals(1, next.getIntExtra("instaidx", 0));
        assertEquals(1, AppUtils.imageItems.size());
        // Only the picked second photo's URL is passed on.
        assertEquals("http://a.example/2.jpg", AppUtils.imageItems.get(0).path);
    }
}

/*
 * Tests the screen that lists a user's Instagram photos. Each test serves a JSON body from a local
 * HTTP server, points the instagram.api.url system property at it, and starts the activity with
 * type "all" and sdate and edate "0". The first test waits for the grid's adapter, presses Next,
 * and checks both the SelectImageActivity intent and what lands in AppUtils.imageItems. The second
 * fills a 30-item grid and hands it to the scroll helper in WeekMovieActivityTest. The @After
 * method stops the server and clears the property so later tests do not read a dead address.
 */
package com.weltaza.video.images.tovideo.ideas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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
public class InstaMovieMakerActivityTest {
    /**
     * Assigned inside each test because each test serves a different body.
     */
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("instagram.api.url");
    }

    @Test
    public void nextTakesThePreselectedInstagramPhotosInOrder() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        // Two photos with created_time 100 and 200; they are expected to stay in listed order,
        // with positions 1 and 2.
        bodies.put("/media.json", ("{\"username\":\"anna\",\"data\":[{\"url\":\"http://a.example/1.jpg\",\"title\":\"one\","
                + "\"created_time\":100},{\"url\":\"http://a.example/2.jpg\",\"title\":\"two\",\"created_time\":200}]}").getBytes());
        server = LocalHttp.serve(bodies);
        System.setProperty("instagram.api.url", LocalHttp.url(server, "/media.json"));

        InstaMovieMakerActivity activity = Robolectric.buildActivity(InstaMovieMakerActivity.class, new Intent()
                .putExtra("type", "all").putExtra("sdate", "0").putExtra("edate", "0")).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        // The adapter is set only after the fetch completes, so the item count is read only once
        // the adapter appears.
        LocalHttp.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.ivBtnNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // The expected instaidx of 2 equals the number of photos in the response.
        assertEquals(2, next.getIntExtra("instaidx", 0));
        assertEquals(2, AppUtils.imageItems.size());
        assertEquals("http://a.example/1.jpg", AppUtils.imageItems.get(0).path);
        // Positions count from 1: the first photo gets 1 and the second gets 2.
        assertEquals(1, AppUtils.imageItems.get(0).position);
        assertEquals(2, AppUtils.imageItems.get(1).position);
    }

    @Test
    public void cellsScrolledBackIntoViewShowAtOnce() throws Exception {
        StringBuilder photos = new StringBuilder();
        // Thirty entries give the grid rows to scroll past; each entry except the first is
        // preceded by a comma to keep the array valid.
        for (int i = 0; i < 30; i++) {
            photos.append(i == 0 ? "" : ",").append("{\"url\":\"http://a.example/").append(i).append(".jpg\",\"title\":\"t\",\"created_time\":1}");
        }
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/media.json", ("{\"username\":\"anna\",\"data\":[" + photos + "]}").getBytes());
        server = LocalHttp.serve(bodies);
        System.setProperty("instagram.api.url", LocalHttp.url(server, "/media.json"));

        InstaMovieMakerActivity activity = Robolectric.buildActivity(InstaMovieMakerActivity.class, new Intent()
                .putExtra("type", "all").putExtra("sdate", "0").putExtra("edate", "0")).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvAlbumList);
        // Waiting for the first holder rather than just the adapter ensures cells are laid out
        // before the scroll starts.
        LocalHttp.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(30, grid.getAdapter().getItemCount());
        WeekMovieActivityTest.scrollToTheEndAndBack(grid);
    }
}

/*
 * Tests the theme list in ThemeTabActivity, whose entries come from a JSON array fetched at
 * firebase.database.url plus "/themes.json". A local HTTP server serves both that array and the
 * theme images. The first test checks which entries are listed and in what order, that tapping an
 * undownloaded theme saves it under the Themes folder, and that a second tap returns it to the
 * caller. The second test holds the server's answer until the activity is recreated. It then
 * checks that the new view gets its own list and the old view gets none. list() forces a 480 by
 * 4000 px layout on each call so view holders exist to look up.
 */
package com.weltaza.video.images.tovideo.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.ThemeTabActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ThemeListFragmentTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("firebase.database.url");
        // ImageLoader is a process-wide singleton; destroying it lets the next test set it up
        // again.
        ImageLoader.getInstance().destroy();
        // The first test sets these two fields on return, so they are reset for any test that runs
        // after it.
        AppUtils.themeImagePath = null;
        AppUtils.musicName = null;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand gives the list a real size under Robolectric, so it
        // binds holders; a height of 4000 px leaves room for every card.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View card(Activity activity, int position, int id) {
        // Each lookup lays the list out again first, so holders reflect the latest adapter
        // changes.
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void themeNotYetDownloadedIsFetchedThenReturnedToTheMaker() throws Exception {
        // The Firebase stand-in reads the "themes" node from <firebase.database.url>/themes.json.
        File gift = new File("stubs/standin/data/themes.example/gift");
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/t/rose.png", Files.readAllBytes(new File(gift, "rose.png").toPath()));
        bodies.put("/t/stars.png", Files.readAllBytes(new File(gift, "stars.png").toPath()));
        // The themes JSON is added after the server starts because it embeds the server's own URL.
        server = LocalHttp.serve(bodies);
        bodies.put("/firebase/themes.json", ("["
                + "{\"name\":\"Rose\",\"thumburl\":\"" + LocalHttp.url(server, "/t/rose.png") + "\",\"url\":\"" + LocalHttp.url(server, "/t/rose.png") + "\"},"
                + "{\"name\":\"Stars\",\"thumburl\":\"" + LocalHttp.url(server, "/t/stars.png") + "\",\"url\":\"" + LocalHttp.url(server, "/t/stars.png") + "\"},"
                + "{\"name\":\"Wave\",\"thumburl\":\"none\",\"url\":\"" + LocalHttp.url(server, "/t/wave.png") + "\"}]").getBytes("UTF-8"));
        System.setProperty("firebase.database.url", LocalHttp.url(server, "/firebase"));
        File themes = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/Themes");
        themes.mkdirs();
        // Stars.png is saved in advance, so Stars counts as already downloaded.
        Files.copy(new File(gift, "stars.png").toPath(), new File(themes, "Stars.png").toPath());

        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        // The wait checks for the view, the adapter and the final count of 2, because each can
        // appear at a different time.
        LocalHttp.waitFor(() -> activity.findViewById(R.id.recyclerView) != null
                && list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        // The length label shows 3, counting every entry in the array, while the list holds only
        // 2.
        assertEquals("3", ((TextView) activity.findViewById(R.id.txt_length)).getText().toString());
        // Wave has no picture; the downloaded theme comes first and offers no download.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, card(activity, 0, R.id.llBtnCard).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 1, R.id.llBtnCard).getVisibility());

        // Tapping the image of the undownloaded theme at position 1 starts its download to
        // Themes/Rose.png; its download button hides once the file is saved.
        card(activity, 1, R.id.ivCard).performClick();
        File rose = new File(themes, "Rose.png");
        LocalHttp.waitFor(() -> card(activity, 1, R.id.llBtnCard).getVisibility() == View.INVISIBLE);
        assertArrayEquals(Files.readAllBytes(new File(gift, "rose.png").toPath()), Files.readAllBytes(rose.toPath()));

        // A second tap on the now-saved Rose finishes the activity with RESULT_OK and sets both
        // shared fields to the saved file's path.
        card(activity, 1, R.id.ivCard).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(rose.getPath(), AppUtils.themeImagePath);
        assertEquals(rose.getPath(), AppUtils.musicName);
    }

    @Test
    public void listIsBuiltAgainWhenAndroidRecreatesIt() throws Exception {
        // The themes node answers only once the screen is recreated, so the first view's load is
        // still open when that view goes.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch recreated = new CountDownLatch(1);
        server = LocalHttp.serve(new HashMap<>());
        // Registered after serve, this context answers the themes path in place of a map entry.
        server.createContext("/firebase/themes.json", exchange -> {
            asked.countDown();
            try {
                recreated.await();
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so the interruption is wrapped in one.
                throw new IOException(e);
            }
            // Both url fields are empty, since this test never downloads a theme.
            byte[] body = ("[{\"name\":\"Rose\",\"thumburl\":\"" + LocalHttp.url(server, "/t/rose.png") + "\",\"url\":\"\"},"
                    + "{\"name\":\"Stars\",\"thumburl\":\"" + LocalHttp.url(server, "/t/stars.png") + "\",\"url\":\"\"}]").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        System.setProperty("firebase.database.url", LocalHttp.url(server, "/firebase"));
        ActivityController<ThemeTabActivity> controller = Robolectric.buildActivity(ThemeTabActivity.class).setup();
        LocalHttp.waitFor(() -> asked.getCount() == 0);
        // The first view's list is kept so the test can later check that it received no adapter.
        RecyclerView first = list(controller.get());
        Activity activity = controller.recreate().get();
        // Released only after the recreate, so the first request's answer arrives after the view
        // that asked is gone.
        recreated.countDown();
        LocalHttp.waitFor(() -> list(activity).getAdapter() != null);
        // Each theme is listed once, and the destroyed view's list is left alone.
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_length)).getText().toString());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // A null adapter on the old list shows the late answer was not bound to the destroyed
        // view.
        assertNull(first.getAdapter());
    }
}

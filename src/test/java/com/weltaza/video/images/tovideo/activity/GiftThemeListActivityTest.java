/*
 * Tests the theme download screen against a local HttpServer from LocalHttp.serve. The server maps
 * request paths to response bytes. The "firebase.database.url" system property points the screen
 * at the server's /firebase base, and the screen reads themes.json beneath it. Each test assigns
 * server. The @After step stops it and clears the property so a later test cannot reach a stopped
 * server. The saved themes folder on emulated storage decides which rows count as downloaded.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GiftThemeListActivityTest {
    /**
     * Every test must assign this, because stop() dereferences it after each test and would throw
     * NullPointerException otherwise.
     */
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("firebase.database.url");
    }

    @Test
    public void downloadSavesTheTappedThemeAndMarksItDownloaded() throws Exception {
        // The theme JSON embeds URLs built from the running server, so the server is started
        // before the bodies are filled in.
        Map<String, byte[]> bodies = new HashMap<>();
        server = LocalHttp.serve(bodies);
        // "Rose" is listed first but not on disk; "Balloon" is already saved, so its page lists it first.
        bodies.put("/firebase/themes.json", ("[{\"name\":\"Rose\",\"thumburl\":\"" + LocalHttp.url(server, "/t/rose.png")
                + "\",\"url\":\"" + LocalHttp.url(server, "/f/rose.png") + "\"},{\"name\":\"Balloon\",\"thumburl\":\""
                + LocalHttp.url(server, "/t/balloon.png") + "\",\"url\":\"" + LocalHttp.url(server, "/f/balloon.png") + "\"}]").getBytes());
        bodies.put("/f/rose.png", "rose image".getBytes());
        bodies.put("/f/balloon.png", "balloon image".getBytes());
        System.setProperty("firebase.database.url", LocalHttp.url(server, "/firebase"));
        // Writing balloon.png beforehand makes Balloon count as downloaded, so Rose lands at
        // position 1 with its download button showing.
        File themes = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/Themes");
        themes.mkdirs();
        Files.write(new File(themes, "balloon.png").toPath(), "balloon image".getBytes());

        GiftThemeListActivity activity = Robolectric.buildActivity(GiftThemeListActivity.class).setup().get();
        LocalHttp.waitFor(() -> activity.findViewById(R.id.rvAlubmPhotos) != null
                && ((RecyclerView) activity.findViewById(R.id.rvAlubmPhotos)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivCardDownload).getVisibility());

        // The tap fetches /f/rose.png into Themes/rose.png. The wait needs both the file and the
        // hidden button, because the file can appear before the row is rebound.
        row.findViewById(R.id.ivCardDownload).performClick();
        File saved = new File(themes, "rose.png");
        LocalHttp.waitFor(() -> saved.exists()
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCardDownload).getVisibility() == View.GONE);

        assertArrayEquals("rose image".getBytes(), Files.readAllBytes(saved.toPath()));
        // With both themes saved, no row may still offer a download.
        for (int i = 0; i < 2; i++) {
            assertNotNull(list.findViewHolderForAdapterPosition(i));
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivCardDownload).getVisibility());
        }
    }

    @Test
    public void themeListIsBuiltAgainWhenAndroidRecreatesIt() throws Exception {
        // An empty JSON array is enough here; only the rebuilt list's setup is checked.
        server = LocalHttp.serve(Collections.singletonMap("/firebase/themes.json", "[]".getBytes()));
        System.setProperty("firebase.database.url", LocalHttp.url(server, "/firebase"));
        ActivityController<GiftThemeListActivity> controller = Robolectric.buildActivity(GiftThemeListActivity.class).setup();
        LocalHttp.waitFor(() -> controller.get().findViewById(R.id.rvAlubmPhotos) != null);
        // recreate rebuilds the activity, and a layout manager on the new list shows the list was
        // set up again.
        GiftThemeListActivity activity = controller.recreate().get();
        assertNotNull(((RecyclerView) activity.findViewById(R.id.rvAlubmPhotos)).getLayoutManager());
    }

    @Test
    public void aFailedThemeReadClosesTheLoadingDialogAndShowsThePager() throws Exception {
        // The empty map leaves themes.json without a body, so the read fails. The screen must
        // still attach the pager adapter and dismiss its loading dialog.
        server = LocalHttp.serve(new HashMap<>());
        System.setProperty("firebase.database.url", LocalHttp.url(server, "/firebase"));
        GiftThemeListActivity activity = Robolectric.buildActivity(GiftThemeListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        LocalHttp.waitFor(() -> pager.getAdapter() != null);
        assertNotNull(pager.getAdapter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

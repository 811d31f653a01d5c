/*
 * Exercises the theme screen, whose three tabs show square, portrait and landscape themes from the
 * static NotifyThemeListActivity.themes list. The offline tests fill that list before the activity
 * starts and hide both network types, so nothing is fetched. The last test calls
 * StandInWebServer.start and lets the screen load the list itself. Picking a theme writes its path
 * to the static AppUtils.themeImagePath, which the tests read back. Because both fields are
 * static, each test sets them up before it builds the activity.
 */
package com.weltaza.video.images.tovideo.theme.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.AlbumListActivity;
import com.weltaza.video.images.tovideo.item.OptionItem;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import standin.StandInWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotifyThemeListActivityTest {

    /**
     * Fills the three public fields the tabs read. In these tests remote is false only for the
     * theme backed by a local temp file; the others carry a server URL.
     */
    private static OptionItem theme(String title, String path, boolean remote) {
        OptionItem item = new OptionItem();
        item.title = title;
        item.path = path;
        item.remote = remote;
        return item;
    }

    /** Offline, the tabs show the themes already held in memory: two square, one portrait, one landscape. */
    private static ActivityController<NotifyThemeListActivity> offline(File local) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Null network info for both mobile and Wi-Fi makes the screen see no connection, so it
        // keeps the preset themes.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A fresh list replaces whatever an earlier test left in this static field.
        NotifyThemeListActivity.themes = new ArrayList<>();
        NotifyThemeListActivity.themes.add(theme("n_rose", local.getPath(), false));
        NotifyThemeListActivity.themes.add(theme("n_cake", "http://www.media-server.example/vm/themes/n_cake.png", true));
        NotifyThemeListActivity.themes.add(theme("p_star", "http://www.media-server.example/vm/themes/p_star.png", true));
        NotifyThemeListActivity.themes.add(theme("l_sky", "http://www.media-server.example/vm/themes/l_sky.png", true));
        return Robolectric.buildActivity(NotifyThemeListActivity.class,
                new Intent().putExtra("message", "Create story with birthday themes")).setup();
    }

    @Test
    public void pickedLocalThemeGoesToTheVideoMakerAndNextOpensTheAlbumList() throws Exception {
        File local = File.createTempFile("n_rose", ".png");
        NotifyThemeListActivity activity = offline(local).get();
        // Waits until the first row of the square tab is bound, because the pager builds its pages
        // after setup returns.
        LocalHttp.waitFor(() -> activity.findViewById(R.id.rvAlubmPhotos) != null
                && ((RecyclerView) activity.findViewById(R.id.rvAlubmPhotos)).findViewHolderForAdapterPosition(0) != null);
        RecyclerView square = (RecyclerView) activity.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, square.getAdapter().getItemCount());
        View next = activity.findViewById(R.id.ivBtnNext);
        // Next stays GONE until a theme has been picked.
        assertEquals(View.GONE, next.getVisibility());

        // Position 0 is the local n_rose theme, so picking it needs no download and sets its temp
        // file path at once.
        square.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCard).performClick();
        assertEquals(local.getPath(), AppUtils.themeImagePath);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tapping the second tab label moves the pager to page 1 and shows that tab's underline.
        activity.findViewById(R.id.tvTabSecond).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vSecondUnderline).getVisibility());
    }

    /**
     * Recreating after the middle tab was shown brings all three fragments back from saved state,
     * and each must rebuild its adapter from the static list.
     */
    @Test
    public void tabsAreBuiltAgainWhenAndroidRecreatesTheScreen() throws Exception {
        ActivityController<NotifyThemeListActivity> controller = offline(File.createTempFile("n_rose", ".png"));
        // On the middle tab all three pages are kept, and Android makes each again.
        controller.get().findViewById(R.id.tvTabSecond).performClick();
        NotifyThemeListActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] counts = new int[3];
        // getFragments can hold null slots, so those are skipped; each remaining page is counted
        // as square, portrait or landscape by its type.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page == null) continue;
            int tab = page instanceof SquareThemeFragment ? 0 : page instanceof PortraitThemeFragment ? 1 : 2;
            counts[tab] = ((RecyclerView) page.getView().findViewById(R.id.rvAlubmPhotos)).getAdapter().getItemCount();
        }
        // The expected counts follow the preset list: n_rose and n_cake are square, p_star
        // portrait and l_sky landscape.
        assertArrayEquals(new int[]{2, 1, 1}, counts);
    }

    @Test
    public void aTabThatIsGoneNoLongerTakesDownloadNews() throws Exception {
        NotifyThemeListActivity activity = offline(File.createTempFile("n_rose", ".png")).get();
        // Opening the third tab creates the landscape page, so its adapter can be watched.
        activity.findViewById(R.id.tvTabThird).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LandscapeThemeFragment landscape = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof LandscapeThemeFragment) landscape = (LandscapeThemeFragment) page;
        }
        // A one-element array lets the anonymous observer set the flag from inside its callback.
        boolean[] refreshed = {false};
        landscape.themeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // Back on the first tab the landscape page is dropped.
        activity.findViewById(R.id.tvTabFirst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // sendBroadcastSync delivers "lrefreshadapter" at once on this thread. A receiver still
        // registered by the dropped page would therefore refresh its adapter before the assert
        // runs.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("lrefreshadapter").putExtra("pos", 0));
        assertFalse(refreshed[0]);
    }

    /**
     * With the server started by StandInWebServer, the screen fetches six themes and lists the two
     * square ones. It downloads n_cake when that card's download control is tapped, and then lets
     * it be picked from the saved file.
     */
    @Test
    public void categoryThemesListedFromTheServiceAndOneDownloadedThenPicked() throws Exception {
        // ws_songlist lists n_balloons, n_cake (square), p_candles, p_party, l_wishes, l_confetti.
        StandInWebServer.start();
        NotifyThemeListActivity activity = Robolectric.buildActivity(NotifyThemeListActivity.class,
                new Intent().putExtra("message", "Create story with birthday themes")).setup().get();
        // Position 1 must be bound before its buttons can be tapped.
        LocalHttp.waitFor(() -> activity.findViewById(R.id.rvAlubmPhotos) != null
                && ((RecyclerView) activity.findViewById(R.id.rvAlubmPhotos)).findViewHolderForAdapterPosition(1) != null);
        assertEquals(6, NotifyThemeListActivity.themes.size());
        RecyclerView square = (RecyclerView) activity.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, square.getAdapter().getItemCount());

        // n_cake is the second square theme; tapping ivBtnCard starts its download to external
        // storage.
        square.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivBtnCard).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/Themes/n_cake.png");
        // The llBtnCard control turning INVISIBLE is the sign that the download has finished.
        LocalHttp.waitFor(() -> square.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llBtnCard)
                .getVisibility() == View.INVISIBLE);
        // The saved file must match, byte for byte, the local copy of the image under the stubs
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/www.media-server.example/vm/themes/n_cake.png")
                .toPath()), Files.readAllBytes(saved.toPath()));

        // After the download, picking the card uses the saved file's path instead of the remote
        // URL.
        square.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivCard).performClick();
        assertEquals(saved.getPath(), AppUtils.themeImagePath);
    }
}

/*
 * Drives the home screen's navigation drawer under Robolectric and checks where each row leads.
 * Setup grants storage write permission and builds MainActivity. Tests click a row by id; click
 * runs the main looper so posted work lands, then returns the next intent the activity started.
 * Drawer open and close are checked by stepping the looper and the drawer's scroller together. The
 * two network-backed tests call StandInWebServer.start() first and then wait on the looper until a
 * result shows.
 */
package com.weltaza.video.images.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weltaza.video.MoreAppsActivity;
import com.weltaza.video.R;
import com.weltaza.video.WebviewActivity;
import com.weltaza.video.birthdayimages.GalleryActivity;
import com.weltaza.video.cards.CardActivity;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.DraftActivity;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.imagealbumselection.MainActivity;
import com.weltaza.video.messages.MessageMainActivity;
import com.weltaza.video.nameoncake.ui.CakeEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    private MainActivity activity;

    @Before
    public void start() {
        // Granted before the activity is built, so the permission is already held while setup()
        // creates and resumes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Walks up the parents from the toolbar until it reaches a DrawerLayout. The precondition is
     * that the toolbar sits inside one; if none is found, the walk reaches a null parent and
     * throws.
     */
    private DrawerLayout drawer() {
        View view = activity.findViewById(R.id.maintoolbar);
        while (!(view instanceof DrawerLayout)) {
            view = (View) view.getParent();
        }
        return (DrawerLayout) view;
    }

    /**
     * Each call takes one intent off the shadow's started-activity queue, so consecutive calls
     * each see only the intent of their own row. It returns null if the row started nothing.
     */
    private Intent click(int rowId) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the drawer's slide animation to its end, as frames drawn over a second would. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms make one simulated second. computeScroll is called by hand after
        // each step because no frames are drawn here, and that call is what moves the drawer
        // toward its settled position.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void navigationIconOpensTheDrawerAndARowClosesIt() {
        DrawerLayout drawer = drawer();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.maintoolbar);
        // The toolbar's navigation button is its first ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                break;
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // A row click both starts a screen and should close the drawer. Settling is needed again
        // because the close is animated as well.
        click(R.id.llprivacy);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void headerRowsOpenTheirScreens() {
        // Every row is clicked on the same activity instance and judged by the class named in the
        // intent that row started.
        assertEquals(WebviewActivity.class.getName(), click(R.id.llprivacy).getComponent().getClassName());
        assertEquals(MoreAppsActivity.class.getName(), click(R.id.llmorebydeveloper).getComponent().getClassName());
        assertEquals(DraftActivity.class.getName(), click(R.id.lldraft).getComponent().getClassName());
        assertEquals(GiftThemeListActivity.class.getName(), click(R.id.llgetthemes).getComponent().getClassName());
        assertEquals(CakeEditor.class.getName(), click(R.id.llNameOnCake).getComponent().getClassName());
        assertEquals(CardActivity.class.getName(), click(R.id.llPhotoCard).getComponent().getClassName());
        Intent messages = click(R.id.llBirthdayMessages);
        assertEquals(MessageMainActivity.class.getName(), messages.getComponent().getClassName());
        // The default of 0 is returned when the extra is absent, so this check tells a missing
        // category apart from category 5.
        assertEquals(5, messages.getIntExtra("cate_id", 0));
        assertEquals(CropImageActivity.class.getName(), click(R.id.llBirthdayFrames).getComponent().getClassName());
        // The rate row opens a market: URI for the app's own package rather than naming a class.
        assertEquals("market://details?id=com.weltaza.video", click(R.id.llrateus).getDataString());
        // The share goes through a chooser, so the real share intent sits in the chooser's
        // EXTRA_INTENT, and its text must end with the store link.
        Intent share = click(R.id.lltellafriend).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weltaza.video"));
    }

    @Test
    public void birthdayImagesRowFetchesTheCategoriesThenOpensTheGallery() throws Exception {
        // Started before the click, so the row's category request has something to answer it.
        StandInWebServer.start();
        // Another drawer screen was opened and closed since: the row still works from its own screen.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        activity.findViewById(R.id.llBirthdayImages).performClick();
        // A dialog's context is a wrapper around the activity, so its base context is compared
        // with the clicked activity by identity.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // peek leaves the queued intent in place for the next line to take.
        LocalHttp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The entry with cate_id 25000 is left out.
        assertEquals(3, gallery.getParcelableArrayListExtra("categories").size());
    }

    @Test
    public void suggestedAppsComeFromTheAppListServiceAndOpenTheStore() throws Exception {
        StandInWebServer.start();
        // Rebuilt after the server starts, so the suggestion list loaded during setup has
        // something to load from. The instance built in start() had no server.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // GlobalMenuView and GlobalMenuAdapter are not imported, so they are in this test's
        // package. That is what lets the test read drawerMenu and suggestionItem directly.
        GlobalMenuView menu = ((DrawerActivity) activity).drawerMenu;
        View header = menu.suggestionItem;
        // The suggestion header becoming visible marks the end of the background app-list fetch.
        LocalHttp.waitFor(() -> header.getVisibility() == View.VISIBLE);
        // The menu list has header views, so getAdapter returns a HeaderViewListAdapter. The
        // adapter under test is unwrapped from it, and its count of 2 leaves the header out.
        GlobalMenuAdapter adapter = (GlobalMenuAdapter) ((android.widget.HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Photo Collage", adapter.getItemAt(0).label);

        // A null convertView makes the adapter inflate a fresh row. Clicking that row's llGroup
        // should open the store page for the entry's package.
        View row = adapter.getView(0, null, menu);
        row.findViewById(R.id.llGroup).performClick();
        assertEquals("market://details?id=com.example.collage", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

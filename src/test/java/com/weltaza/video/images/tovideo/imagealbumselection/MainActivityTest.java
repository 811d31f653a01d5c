/*
 * Exercises the home screen under Robolectric: the permission gate, first-run housekeeping on
 * external storage, the reset in onResume, the toolbar menu, and the screen each home button
 * opens. Most tests go through startWithPermission, which grants WRITE_EXTERNAL_STORAGE before the
 * activity is built so setup goes past the permission request. nextStarted idles the main looper
 * before taking the next started intent, so launches posted to the looper are included. The
 * photo-frame test feeds a crop result back through receiveResult. The birthday-images test starts
 * StandInWebServer, waits for the gallery intent, and then builds GalleryActivity from it.
 */
package com.weltaza.video.images.tovideo.imagealbumselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weltaza.video.R;
import com.weltaza.video.birthdayimages.CategoryItem;
import com.weltaza.video.birthdayimages.GalleryActivity;
import com.weltaza.video.cards.CardActivity;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.AlbumListActivity;
import com.weltaza.video.images.tovideo.activity.GiftThemeListActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;
import com.weltaza.video.images.tovideo.utils.PreferenceManager;
import com.weltaza.video.messages.MessageMainActivity;
import com.weltaza.video.nameoncake.ui.CakeEditor;
import com.weltaza.video.photoframes.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInWebServer;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The grant is made on the application before the build, so setup takes the granted path and
     * the menu, buttons and first-run work are in place.
     */
    private MainActivity startWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted(Activity activity) {
        // Idling first runs anything the click posted to the main looper, so an intent started
        // from a posted task is not missed.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutPermissionItAsksAndRestartsOnceGranted() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The reply below must carry this same request code for the activity to act on it.
        assertEquals(185, request.requestCode);
        // Nothing else was set up: the toolbar has no menu yet.
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.maintoolbar)).getMenu().size());

        // Granting finishes this instance and starts a fresh MainActivity, so setup runs again
        // with the permission in hand.
        activity.onRequestPermissionsResult(185, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // A new instance is needed because the first is already finishing; a denial finishes it
        // and shows a toast instead of restarting.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        denied.onRequestPermissionsResult(185, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunCleansWorkFoldersAndCopiesAssets() throws Exception {
        File appFolder = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker");
        // Leftovers from an earlier run: a work folder, a loose jpg in the app folder, and a file
        // in temp. All three are expected to be gone after start.
        File work = new File(appFolder, "QyzxcTmp/frames");
        work.mkdirs();
        File oldJpg = new File(appFolder, "old.jpg");
        oldJpg.createNewFile();
        File temp = new File(Environment.getExternalStorageDirectory(), "temp");
        temp.mkdirs();
        new File(temp, "a.png").createNewFile();

        startWithPermission();
        File music = new File(appFolder, "music/happybirthdaysong1.mp3");
        File theme = new File(appFolder, "Themes/birthday.png");
        // Up to 100 polls of 50 ms, about five seconds, for the asset copy to produce both files.
        for (int i = 0; i < 100 && !(music.exists() && theme.exists()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A length above zero shows the asset was written with content, not just created.
        assertTrue(music.length() > 0);
        assertTrue(theme.length() > 0);
        assertTrue(new File(appFolder, "music/.nomedia").exists());
        assertFalse(oldJpg.exists());
        assertFalse(new File(appFolder, "QyzxcTmp").exists());
        assertFalse(temp.exists());
    }

    @Test
    public void resumeStartsANewEmptySelection() {
        MainActivity activity = startWithPermission();
        // Shared state is dirtied first so that onResume has something to reset.
        AppUtils.selectedPaths.add("/sdcard/a.jpg");
        AppUtils.progress = 40;
        PreferenceManager.setCounter(5);
        // Called directly on the already-resumed activity to run the reset a second time.
        activity.onResume();
        assertTrue(AppUtils.selectedPaths.isEmpty());
        assertEquals(0, AppUtils.progress);
        assertEquals(0, PreferenceManager.getCounter());
    }

    @Test
    public void toolbarMenuSharesTheAppAndOpensGiftThemes() {
        MainActivity activity = startWithPermission();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.maintoolbar);

        // performIdentifierAction runs the item's handler as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_tellasfriend, 0);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the package's store-page query.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weltaza.video"));

        toolbar.getMenu().performIdentifierAction(R.id.action_gifttheme, 0);
        assertEquals(GiftThemeListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity activity = startWithPermission();

        activity.findViewById(R.id.ivBtnCreate).performClick();
        Intent albums = nextStarted(activity);
        assertEquals(AlbumListActivity.class.getName(), albums.getComponent().getClassName());
        // The reveal extra must hold exactly two ints.
        assertEquals(2, albums.getIntArrayExtra("reveal_start_location").length);

        activity.findViewById(R.id.btnOpenMessages).performClick();
        Intent messages = nextStarted(activity);
        assertEquals(MessageMainActivity.class.getName(), messages.getComponent().getClassName());
        // A missing extra would read as the default 0, so the 5 proves the button set it.
        assertEquals(5, messages.getIntExtra("cate_id", 0));

        activity.findViewById(R.id.btnOpenCreateCard).performClick();
        assertEquals(CardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.btnOpenCakeEditor).performClick();
        assertEquals(CakeEditor.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void photoFramesCropThenOpenTheFrameEditor() {
        MainActivity activity = startWithPermission();
        activity.findViewById(R.id.btnOpenPhotoFrames).performClick();
        // The button starts the crop screen for a result, using the crop library's request code.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // The crop screen answers with the cropped image's Uri.
        Intent answer = new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.parse("file:///tmp/cropped.jpg"));
        // receiveResult matches the intent that was started and delivers RESULT_OK with the answer
        // to the activity's result handling.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, answer);
        assertEquals(EditImageActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The application object is a PreferenceManager, and the cropped Uri is expected to be
        // stored on it.
        assertEquals(Uri.parse("file:///tmp/cropped.jpg"), ((PreferenceManager) activity.getApplication()).getOutputUri());
    }

    @Test
    public void birthdayImagesFetchTheCategoriesThenOpenTheGallery() throws Exception {
        // Started before the activity so the request made on the button press has something to
        // answer it.
        StandInWebServer.start();
        MainActivity activity = startWithPermission();
        activity.findViewById(R.id.btnOpenImages).performClick();
        // peekNextStartedActivity is polled because it does not consume the intent;
        // getNextStartedActivity then takes it.
        LocalHttp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<CategoryItem> categories = gallery.getParcelableArrayListExtra("categories");
        // The entry with cate_id 25000 is left out.
        assertEquals(3, categories.size());
        // imageslist is passed as a JSON string and must contain the cake category.
        assertTrue(gallery.getStringExtra("imageslist").contains("\"catename\":\"Birthday Cakes\""));
        // The gallery's drawer lists the categories under the heading entry.
        GalleryActivity images = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The heading entry's submenu must hold the same 3 categories passed in the intent.
        assertEquals(3, ((NavigationView) images.findViewById(R.id.nav_view)).getMenu().getItem(0).getSubMenu().size());
    }
}

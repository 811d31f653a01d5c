/*
 * Tests PreviewActivity as EditImageActivity leaves it: opened with a file path in the IMAGE_DATA
 * extra. Setup writes a 50x100 green PNG into the birthday folder under external storage, named
 * the way the editor names its output. The tests check that the picture is shown and fitted, that
 * it is shared as a content Uri through the app's file provider, and that deleting asks first.
 * They also check that a missing file closes the preview.
 */
package com.weltaza.video.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    File saved;

    @Before
    public void savedFramedPhoto() throws Exception {
        // Uses the folder and name pattern that EditImageActivityTest expects, and the share test
        // checks this exact tail of the path.
        saved = new File(Environment.getExternalStorageDirectory(), "birthday/Birthday_20261212_120000.png");
        saved.getParentFile().mkdirs();
        // The picture is 50 wide and 100 tall, the 1:2 shape the layout check relies on.
        Bitmap bitmap = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private PreviewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("IMAGE_DATA", saved.getPath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSavedPhotoAndSharesItThroughTheFileProvider() {
        FileProviderRoots.forget();
        PreviewActivity activity = open();
        ImageView image = activity.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        // Fitted to the screen height with the photo's 1:2 shape.
        assertEquals(image.getLayoutParams().height, 2 * image.getLayoutParams().width, 2);

        activity.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share carries a content Uri from the app's own provider authority, not a file Uri,
        // and the path ends in the folder and file name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.weltaza.video.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/birthday/Birthday_20261212_120000.png"));
        // The shared text carries the app's store-listing query with its package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.weltaza.video"));
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() {
        PreviewActivity activity = open();
        activity.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel is pressed, and idling the main looper runs the posted click handling. The file
        // stays and the preview stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePhotoClosesThePreview() {
        // With the file gone before opening, the activity cannot read it and finishes during
        // setup.
        saved.delete();
        assertTrue(open().isFinishing());
    }
}

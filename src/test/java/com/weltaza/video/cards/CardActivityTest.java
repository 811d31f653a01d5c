/*
 * Exercises CardActivity's editing controls: message and theme pickers started for a result, a
 * colour dialog, sharing the rendered card, and a photo sent through an image cropper. Robolectric
 * records a started activity without running it. So each test builds the picker itself and drives
 * it until it sets a result, and returnResult delivers that result to the card through the
 * recorded intent. The checks read the card's views, the resource ids behind its drawables and the
 * files it writes.
 */
package com.weltaza.video.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    private CardActivity openCard() {
        return Robolectric.buildActivity(CardActivity.class).setup().get();
    }

    /** Hands the result of the picker started last back to the card. */
    private void returnResult(CardActivity card, Activity picker) {
        // Takes the recorded start-for-result intent and checks that it targets the same class as
        // the picker the test built.
        ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(picker.getClass().getName(), started.intent.getComponent().getClassName());
        // receiveResult matches the intent to its request code and calls the card's
        // onActivityResult with the picker's result code and data.
        shadowOf(card).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickedMessageAndThemeShowOnTheCard() {
        CardActivity card = openCard();
        // The click only records the start; the picker below is a separate instance built
        // directly.
        card.findViewById(R.id.btnSelectMsg).performClick();
        MessageSelectionActivity messages = Robolectric.buildActivity(MessageSelectionActivity.class).setup().get();
        ListView messageList = (ListView) messages.findViewById(R.id.listMessage);
        // Seventeen preset messages.
        assertEquals(17, messageList.getAdapter().getCount());
        // Clicking row 4 copies its text into the message field, as the next assertion shows.
        messageList.performItemClick(null, 4, 4);
        String picked = (String) messageList.getItemAtPosition(4);
        assertEquals(picked, ((EditText) messages.findViewById(R.id.edtEnterMessage)).getText().toString());
        // Continuing finishes the picker with a result, which returnResult then hands to the card.
        messages.findViewById(R.id.btnCustomMsgCont).performClick();
        returnResult(card, messages);
        // The card shows the message with surrounding whitespace trimmed.
        assertEquals(picked.trim(), ((TextView) card.findViewById(R.id.tvmessage)).getText().toString());

        card.findViewById(R.id.btnTheme).performClick();
        ThemeSelectionActivity themes = Robolectric.buildActivity(ThemeSelectionActivity.class).setup().get();
        ListView themeList = (ListView) themes.findViewById(R.id.listMessage);
        assertEquals(15, themeList.getAdapter().getCount());
        // Index 14 is the last of the fifteen themes.
        themeList.performItemClick(null, 14, 14);
        returnResult(card, themes);
        // The fifteenth theme sets card15 as the container background and cardborder3 as the
        // divider image; getCreatedFromResId reports which resource each drawable was created
        // from.
        assertEquals(R.drawable.card15, shadowOf(card.findViewById(R.id.rlCardContainer).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.cardborder3, shadowOf(((ImageView) card.findViewById(R.id.ivdevider)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedColourGoesToTheBackgroundAndLeavesTheTextReadable() {
        CardActivity card = openCard();
        TextView message = (TextView) card.findViewById(R.id.tvmessage);
        int textColour = message.getCurrentTextColor();
        card.findViewById(R.id.btnSelectBG).performClick();
        // The colour picker is the newest dialog, and accepting it unchanged applies its starting
        // colour.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The colour goes to rlCardRoot, not to rlCardContainer, which holds the theme drawable.
        int background = ((ColorDrawable) card.findViewById(R.id.rlCardRoot).getBackground()).getColor();
        assertEquals(0xFF000001, background);
        // The message keeps its colour and still differs from the new background.
        assertEquals(textColour, message.getCurrentTextColor());
        assertNotEquals(background, message.getCurrentTextColor());
    }

    @Test
    public void shareRendersTheCardToAnImageAndOpensAChooser() {
        FileProviderRoots.forget();
        CardActivity card = openCard();
        // The share runs during the click, so the chooser is already recorded without idling.
        card.findViewById(R.id.btnShareCard).performClick();

        Intent chooser = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(card.getString(R.string.file_provider_authority), stream.getAuthority());
        // The shared file sits in a folder named birthday.
        assertEquals("birthday", new File(stream.getPath()).getParentFile().getName());
        View root = card.findViewById(R.id.rlCardRoot);
        File[] saved = new File(card.getFilesDir(), "birthday").listFiles();
        // Exactly one file exists under the app's files/birthday folder, and it is the one the URI
        // names.
        assertEquals(1, saved.length);
        assertEquals(stream.getLastPathSegment(), saved[0].getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the image header is read, which fills outWidth and
        // outHeight without decoding pixels.
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // The image matches the root view's size, so the whole card was drawn at its on-screen
        // size.
        assertEquals(root.getWidth(), size.outWidth);
        assertEquals(root.getHeight(), size.outHeight);
        // A root with real size rules out both sides of the size checks being zero.
        assertTrue(root.getWidth() > 0);
    }

    @Test
    public void photoGoesThroughAnOvalSquareCropAndShowsOnTheCard() {
        CardActivity card = openCard();
        card.findViewById(R.id.btnGallery).performClick();
        // The photo button starts the cropper's activity for a result.
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The card's result handling must see this request code come back.
        assertEquals(203, crop.requestCode);
        // The extras ask for an oval crop with a 1:1 aspect ratio.
        assertEquals("OVAL", crop.intent.getStringExtra("CROP_IMAGE_EXTRA_CROP_SHAPE"));
        assertEquals(1, crop.intent.getIntExtra("CROP_IMAGE_EXTRA_ASPECT_X", 0));
        assertEquals(1, crop.intent.getIntExtra("CROP_IMAGE_EXTRA_ASPECT_Y", 0));

        ImageView photo = (ImageView) card.findViewById(R.id.imageView1);
        // No photo is shown before a crop returns.
        assertNull(photo.getDrawable());
        // The result carries an android.resource URI for card2, so the drawable the card then
        // shows can be traced back to that resource id.
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", Uri.parse("android.resource://com.weltaza.video/" + R.drawable.card2)));
        assertEquals(R.drawable.card2, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}

package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.AlbumTestBase;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;

/**
 * AlbumTestBase supplies photo() and waitFor().
 */
@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest extends AlbumTestBase {

    @Test
    public void tappingADraftReopensItsPhotosOnTheArrangeScreen() throws Exception {
        // A draft as the arrange screen's save writes it: the cover copy and one frame per photo.
        photo("Birthday Video Maker/Party/frame_00000.jpg", Color.RED);
        photo("Birthday Video Maker/Party/frame_00001.jpg", Color.RED);
        photo("Birthday Video Maker/Party/frame_00002.jpg", Color.GREEN);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.rvAlubmPhotos);
        // One draft folder gives one row, titled by the folder name.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Party", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());

        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        waitFor(() -> shadowOf(drafts).peekNextStartedActivity() != null);
        Intent reopen = shadowOf(drafts).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("Party", reopen.getStringExtra("foldername"));
        // Three files give two clips: frame_00000 is the cover copy and is left out, so the second
        // clip is frame_00002.
        assertEquals(2, AppUtils.imageItems.size());
        assertTrue(AppUtils.imageItems.get(1).path.endsWith("frame_00002.jpg"));
    }

    @Test
    public void draftsAreListedAgainWhenAndroidRecreatesTheScreen() throws Exception {
        photo("Birthday Video Maker/Party/frame_00001.jpg", Color.RED);
        // After a recreate the new instance must list the drafts again on its own.
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().recreate().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.rvAlubmPhotos);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Party", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
    }

    @Test
    public void deleteAsksInADialogThatKeepsItsMarginOnTheScreen() throws Exception {
        photo("Birthday Video Maker/Party/frame_00001.jpg", Color.RED);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.rvAlubmPhotos);
        waitFor(() -> list.getChildCount() == 1);
        // The delete button opens a confirmation dialog rather than deleting at once.
        list.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        // On the 320 px wide screen the dialog keeps 8 dp off each side: a margin of 8 / 320 of the width.
        assertEquals(8f / 320, ShadowAlertDialog.getLatestDialog().getWindow().getAttributes().horizontalMargin, 1e-6f);
    }
}

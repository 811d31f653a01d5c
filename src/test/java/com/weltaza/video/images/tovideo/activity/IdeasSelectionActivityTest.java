package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.ideas.WeekMovieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeasSelectionActivityTest {

    @Test
    public void weekendCardOpensWeekMovieAndOtherCardsTheirStorePage() {
        IdeasSelectionActivity activity = Robolectric.buildActivity(IdeasSelectionActivity.class).setup().get();

        activity.findViewById(R.id.vWeekMovie).performClick();
        assertEquals(WeekMovieActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Store cards carry the target package in the market URI, e.g. com.lovevideo.maker for the
        // love card.
        activity.findViewById(R.id.vLoveMovie).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lovevideo.maker", store.getDataString());
    }

    @Test
    public void storeCardsOnADeviceWithoutAStoreKeepTheScreen() {
        IdeasSelectionActivity activity = Robolectric.buildActivity(IdeasSelectionActivity.class).setup().get();
        // With checkActivities on, the shadow application throws ActivityNotFoundException for an
        // intent no activity resolves. With no store present, the market intent cannot resolve,
        // and the test passes only if the click handles this and starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.vBirthdayMovie).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

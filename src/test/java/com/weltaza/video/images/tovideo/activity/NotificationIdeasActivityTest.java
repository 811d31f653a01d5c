/*
 * Opens the notification idea screen with a "msg" extra and taps its card. "weekend" must start
 * WeekMovieActivity, and "instagram" must start InstaMovieMakerActivity with a date range covering
 * the current month.
 */
package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.ideas.InstaMovieMakerActivity;
import com.weltaza.video.images.tovideo.ideas.WeekMovieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationIdeasActivityTest {

    /**
     * Builds the screen with the given message, runs setup and taps the card, returning the
     * activity so the caller can read the intent it started.
     */
    private static NotificationIdeasActivity card(String msg) {
        NotificationIdeasActivity activity = Robolectric.buildActivity(NotificationIdeasActivity.class,
                new Intent().putExtra("msg", msg)).setup().get();
        activity.findViewById(R.id.llHSView).performClick();
        return activity;
    }

    @Test
    public void cardOpensWeekendOrInstagramMovieOfTheMonthItNames() {
        NotificationIdeasActivity weekend = card("weekend");
        assertEquals(WeekMovieActivity.class.getName(),
                shadowOf(weekend).getNextStartedActivity().getComponent().getClassName());

        NotificationIdeasActivity instagram = card("instagram");
        Intent insta = shadowOf(instagram).getNextStartedActivity();
        assertEquals(InstaMovieMakerActivity.class.getName(), insta.getComponent().getClassName());
        // sdate and edate are millisecond timestamps sent as strings. They must span day 1 to the
        // last day of one month; for February in a non-leap year, getActualMaximum gives 28. Both
        // sides use the default time zone.
        assertEquals("conditional", insta.getStringExtra("type"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(insta.getStringExtra("sdate")));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(insta.getStringExtra("edate")));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(start.getActualMaximum(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
        assertEquals(start.get(Calendar.MONTH), end.get(Calendar.MONTH));
        // The subtitle must end with the English long month name and "!", e.g. "...March!".
        String month = start.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        String subtitle = ((TextView) instagram.findViewById(R.id.tvSubTitle)).getText().toString();
        assertTrue(subtitle, subtitle.endsWith(month + "!"));
    }
}

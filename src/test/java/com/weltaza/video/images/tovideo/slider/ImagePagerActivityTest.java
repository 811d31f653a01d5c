/*
 * Checks that the slide activity's pager holds nine pages, and that the page on screen survives a
 * save and restore of the activity state.
 */
package com.weltaza.video.images.tovideo.slider;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.weltaza.video.R;
import com.weltaza.video.view.CustomPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void showsTheNineSlidesAndKeepsThePageOnRestore() {
        ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class).setup();
        CustomPager pager = (CustomPager) controller.get().findViewById(R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        Bundle state = new Bundle();
        // The saved bundle carries the pager position; a new activity set up from it must open on
        // page 4 rather than page 0.
        controller.saveInstanceState(state);

        ImagePagerActivity restored = Robolectric.buildActivity(ImagePagerActivity.class).setup(state).get();
        assertEquals(4, ((CustomPager) restored.findViewById(R.id.pager)).getCurrentItem());
    }
}

package com.weltaza.video.images.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {

    @After
    public void releaseLoader() {
        ImageLoader.getInstance().destroy();
    }

    /**
     * Lays the grid out at 480 by 2000 so its view holders are bound before rows are looked up.
     */
    static RecyclerView grid(Activity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_sticker);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    @Test
    public void listsTheBundledAndTheServedStickersAndReturnsTheMarkedOne() throws Exception {
        StandInWebServer.start();
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        LocalHttp.waitFor(() -> grid(activity).getAdapter().getItemCount() == 6);
        assertEquals(6, grid(activity).getAdapter().getItemCount());

        // Done with nothing marked picks nothing.
        StickerActivity empty = Robolectric.buildActivity(StickerActivity.class).setup().get();
        empty.findViewById(R.id.btn_done).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        // Marking position 1 and then position 3 returns only the served balloon sticker, so a
        // later mark replaces an earlier one.
        grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();
        grid(activity).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_select).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://content-host.example/stickers/balloon.png",
                shadowOf(activity).getResultIntent().getStringExtra("sticker"));
    }

    @Test
    public void theMarkedStickerStaysMarkedWhenTheGridScrolls() throws Exception {
        StandInWebServer.start();
        StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        LocalHttp.waitFor(() -> grid(activity).getAdapter().getItemCount() == 6);
        // One row of three in view; the tap marks the second sticker, the scroll binds the next row.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_sticker);
        // A 100-pixel-high grid binds only the first row. Scrolling 150 pixels rebinds holders for
        // the next row, and the mark on position 1 must survive, still returning the bundled
        // sticker2.png.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 100);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();
        grid.scrollBy(0, 150);
        assertTrue(grid.findViewHolderForAdapterPosition(4) != null);

        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("assets://stickers/sticker2.png", shadowOf(activity).getResultIntent().getStringExtra("sticker"));
    }
}

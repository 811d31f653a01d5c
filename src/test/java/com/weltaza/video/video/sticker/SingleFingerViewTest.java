/*
 * Places the sticker layout, inflated as the app does, into a 1000x1000 container in a plain
 * activity and gives it a 100x100 bitmap. The test measures and lays out by hand, then sends
 * touches through the container as a finger would. A drag on the body must move the sticker by
 * exactly the finger's offset, and a drag on the push handle must enlarge it.
 */
package com.weltaza.video.video.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.weltaza.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A sticker as the video maker places it, touched through the view tree as a finger would. */
@RunWith(RobolectricTestRunner.class)
public class SingleFingerViewTest {

    /**
     * The event time is 10 ms after the down time. Each event is recycled after dispatch because
     * obtain takes it from a shared pool.
     */
    private static void touch(View root, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, down + 10, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesTheStickerAndThePushHandleResizesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(1000, 1000));
        SingleFingerView sticker = (SingleFingerView) LayoutInflater.from(activity)
                .inflate(R.layout.raw_image_sticker, container, false);
        container.addView(sticker);
        sticker.setTag("0");
        sticker.setViewTag("0");
        sticker.setDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // An explicit measure and layout give the sticker its positions now, without waiting for a
        // layout pass on the looper.
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
        // These positions, read after layout, are the base for the expected offsets.
        float x = sticker.getImageX(), y = sticker.getImageY();
        int width = sticker.getImageWidth();

        long t = SystemClock.uptimeMillis();
        // The finger goes down at (+10,+10) and moves to (+30,+25), a shift of (20,15). The
        // sticker must land at exactly x+20, y+15.
        touch(container, MotionEvent.ACTION_DOWN, t, x + 10, y + 10);
        touch(container, MotionEvent.ACTION_MOVE, t, x + 30, y + 25);
        touch(container, MotionEvent.ACTION_UP, t, x + 30, y + 25);
        assertEquals(x + 20, sticker.getImageX(), 0);
        assertEquals(y + 15, sticker.getImageY(), 0);
        // After the drag the push handle is shown, which the second gesture needs.
        assertEquals(View.VISIBLE, sticker.pushView.getVisibility());

        // Laying out again moves pushView to where the sticker now is, before its centre is taken
        // as the touch target.
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
        float hx = sticker.pushView.getLeft() + sticker.pushView.getWidth() / 2f;
        float hy = sticker.pushView.getTop() + sticker.pushView.getHeight() / 2f;
        // A later down time makes the handle drag a separate gesture from the first one.
        t += 1000;
        touch(container, MotionEvent.ACTION_DOWN, t, hx, hy);
        // The handle is dragged 60 right and 60 down; the test asks only that the width grows.
        touch(container, MotionEvent.ACTION_MOVE, t, hx + 60, hy + 60);
        touch(container, MotionEvent.ACTION_UP, t, hx + 60, hy + 60);
        assertTrue(sticker.getImageWidth() > width);
    }
}

/*
 * A ViewGroup that sizes each child to a square a third of its inner width and stacks rows so its
 * height fits every child. Touch handling is a small state machine over dragged, the index held,
 * and dragging, which is set only after the long-press timeout: moving beyond touch slop before
 * then cancels, moving afterwards translates the child, and lifting over another cell reorders.
 * The listener runs before the view reorder, so it sees the indices as they were.
 */
package com.weltaza.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out as square cells, three to a row. A child held down (long press), dragged
 * and let go over another cell moves there: the listener hears onRearrange(from, to) first, then
 * the children are reordered.
 */
public class DraggableGridView extends ViewGroup {

    private static final int COLUMNS = 3;
    private OnRearrangeListener onRearrangeListener;
    private int dragged = -1;
    private boolean dragging = false;
    private float downX, downY;
    /**
     * Posted on ACTION_DOWN and removed on early movement, ACTION_UP and ACTION_CANCEL, so it runs
     * only when the finger stays put for the whole long-press timeout.
     */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            // Stops a scrolling parent from taking over the gesture once the drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    private int cellSize() {
        return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Worked example: width 900 with no padding gives 300-pixel cells; 7 children give (7 + 2)
        // / 3 = 3 rows, a height of 900.
        int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * cell + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize();
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % COLUMNS) * cell;
            int y = getPaddingTop() + (i / COLUMNS) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }

    /** The index of the cell under (x, y), or -1 when none holds a child. */
    private int indexAt(float x, float y) {
        int cell = cellSize();
        // Example with 300-pixel cells and 7 children: (450, 620) is column 1, row 2, index 7,
        // which is past the last child, so the result is -1. The column check stops points beyond
        // the right edge from landing in the next row.
        if (cell <= 0 || x < getPaddingLeft() || y < getPaddingTop()) return -1;
        int col = (int) ((x - getPaddingLeft()) / cell);
        int row = (int) ((y - getPaddingTop()) / cell);
        if (col >= COLUMNS) return -1;
        int index = row * COLUMNS + col;
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = indexAt(event.getX(), event.getY());
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                if (dragged >= 0) {
                    // The drag only starts after the long-press timeout.
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                // Returning false for a down outside every cell means this view gets no more
                // events for that gesture.
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return false;
                float dx = event.getX() - downX, dy = event.getY() - downY;
                // Until the long press fires, moving beyond touch slop ends the gesture for this
                // view.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Moved before the long press: not a drag.
                    removeCallbacks(startDrag);
                    dragged = -1;
                    return false;
                }
                // Before the long press, small movements within slop are consumed but do not move
                // the child.
                if (dragging) {
                    View child = getChildAt(dragged);
                    child.setTranslationX(dx);
                    child.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pending long press is removed even when no drag began.
                removeCallbacks(startDrag);
                if (dragged >= 0 && dragging) {
                    View child = getChildAt(dragged);
                    child.setTranslationX(0);
                    child.setTranslationY(0);
                    // A cancel gives target -1, so the child only snaps back and nothing is
                    // reordered.
                    int target = event.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(event.getX(), event.getY()) : -1;
                    if (target >= 0 && target != dragged) {
                        if (onRearrangeListener != null) {
                            // Runs before the views move, so the listener can apply the same
                            // (from, to) to its own data.
                            onRearrangeListener.onRearrange(dragged, target);
                        }
                        // The insert index is the final position: dragging A from 0 onto E at 4 in
                        // A B C D E removes A, giving B C D E, then adds it at 4, giving B C D E
                        // A.
                        removeViewAt(dragged);
                        addView(child, target);
                    }
                }
                dragged = -1;
                dragging = false;
                return true;
        }
        return false;
    }
}

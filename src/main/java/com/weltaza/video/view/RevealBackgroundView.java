/*
 * Draws a circle in fillPaint whose radius an animator grows from a given screen point, and then
 * fills the whole view. state picks what onDraw paints: nothing for 0, the circle for 1 and a full
 * rectangle for 2. changeState is the only place state changes; it redraws and reports the new
 * state to the listener.
 */
package com.weltaza.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * Fills itself with a circle growing from a start point; states 0 not started, 1 filling,
 * 2 finished are reported to the listener.
 */
public class RevealBackgroundView extends View {

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener onStateChangeListener;
    private int state = 0;
    private int startX, startY;
    private float radius;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    /** Grows the circle from a point given in screen coordinates. */
    public void startReveal(int[] screenLocation) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        // Converts the screen point into view coordinates by subtracting the view's own screen
        // position.
        startX = screenLocation[0] - own[0];
        startY = screenLocation[1] - own[1];
        // The listener hears state 1 before the animation starts, on the same call.
        changeState(1);
        // The final radius, width plus height, is never less than the diagonal, so the circle
        // covers the whole view from any start point inside it; for a 300 by 400 view it ends at
        // 700, past the diagonal of 500. Before layout both sizes are 0 and nothing visible is
        // drawn.
        ValueAnimator animator = ValueAnimator.ofFloat(0, getWidth() + getHeight());
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On the end the circle gives way to the full-rectangle fill of state 2.
                changeState(2);
            }
        });
        animator.start();
    }

    /** Jumps to the finished, fully filled state. */
    public void reset() {
        // Skips the animation and state 1; the listener hears only 2.
        changeState(2);
    }

    private void changeState(int newState) {
        state = newState;
        // Redraws right away so the new state's drawing appears.
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(newState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 2) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == 1) {
            canvas.drawCircle(startX, startY, radius, fillPaint);
        }
    }
}

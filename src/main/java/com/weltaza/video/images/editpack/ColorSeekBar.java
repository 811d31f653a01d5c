/*
 * Draws an evenly spaced gradient bar with a round thumb, and maps each touch x to a fraction of
 * the bar. colorAt turns that fraction into the same colour the gradient shows there. The
 * fraction, stored in position, drives the thumb's place when drawing and the percentage given to
 * the listener. The bar's ends are inset by the thumb radius in both onDraw and onTouchEvent, so
 * the touch mapping and the drawing agree.
 */
package com.weltaza.video.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours from black through the rainbow to white; touching it picks the colour under
 * the finger and reports it to the OnColorChangeListener.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /** The position along the bar (0..100), the alpha (0..255) and the picked colour. */
        void onColorChanged(int colorBarPosition, int alpha, int color);
    }

    /**
     * Eight stops give seven equal segments. With null positions, LinearGradient spaces them
     * evenly as well, so the drawn bar and colorAt match.
     */
    static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    OnColorChangeListener listener;
    float barHeight;
    float thumbRadius;
    /**
     * The thumb's fraction along the bar, from 0 to 1.
     */
    float position = 0f;
    /**
     * Black, which matches a position of 0.
     */
    int color = COLORS[0];
    int alpha = 255;
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF barRect = new RectF();

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = dp(4);
        thumbRadius = dp(10);
    }

    float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The height of the colour bar in dp. */
    public void setBarHeight(float heightDp) {
        barHeight = dp(heightDp);
        requestLayout();
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColorWithAlpha() {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The colour at a fraction (0..1) of the bar, mixed between its two nearest colours. */
    static int colorAt(float fraction) {
        // Example: a fraction of 0.5 gives scaled 3.5, so index 3 (green) mixed halfway toward
        // cyan, which is rgb(0, 255, 128).
        float scaled = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        // Capping the index means a fraction of 1 gives index 6 with a mix of 1, which is white,
        // and index + 1 stays in range.
        int index = Math.min((int) scaled, COLORS.length - 2);
        float mix = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * mix),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * mix),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * mix));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the larger of the bar and the thumb diameter plus padding; the width
        // takes what the parent offers.
        int height = (int) (Math.max(barHeight, thumbRadius * 2) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb radius is inset at both ends, so the thumb stays inside the view at positions
        // 0 and 1.
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float centerY = getHeight() / 2f;
        barRect.set(left, centerY - barHeight / 2, right, centerY + barHeight / 2);
        // The shader is rebuilt on every draw, so it follows any change in the view's width.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        float x = left + (right - left) * position;
        thumbPaint.setStyle(Paint.Style.FILL);
        // A disc filled with the picked colour, with a 2 dp gray ring drawn over it.
        thumbPaint.setColor(getColorWithAlpha());
        canvas.drawCircle(x, centerY, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(dp(2));
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Stops a scrolling parent from taking over a sideways drag on the bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                float left = getPaddingLeft() + thumbRadius;
                float right = getWidth() - getPaddingRight() - thumbRadius;
                // Example: with left 20 and right 220, a touch at x 120 gives 0.5. The floor of 1
                // avoids dividing by zero on a very narrow view, and touches past the ends clamp
                // to 0 or 1.
                position = Math.max(0f, Math.min(1f, (event.getX() - left) / Math.max(1f, right - left)));
                color = colorAt(position);
                invalidate();
                if (listener != null) {
                    // The position is reported as a whole percentage, 0 to 100.
                    listener.onColorChanged(Math.round(position * 100), alpha, getColorWithAlpha());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

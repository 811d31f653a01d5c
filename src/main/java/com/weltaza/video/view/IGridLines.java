package com.weltaza.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the photo editor's canvas: the outline of the grid bounds and the lines that
 * divide them into thirds. They are not part of the saved frame.
 */
public class IGridLines extends View {

    RectF gridBounds = new RectF();
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.argb(120, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        // Stroke of one density unit, so the lines are one dp wide on any screen.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGridBounds(RectF bounds) {
        // Copies the values, so later changes to the caller's rect do not move the lines.
        gridBounds.set(bounds);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(gridBounds, linePaint);
        // i = 1 and 2 give lines at a third and two thirds; bounds with left 30 and width 300 put
        // the vertical lines at x 130 and 230.
        for (int i = 1; i < 3; i++) {
            float x = gridBounds.left + gridBounds.width() * i / 3f;
            float y = gridBounds.top + gridBounds.height() * i / 3f;
            canvas.drawLine(x, gridBounds.top, x, gridBounds.bottom, linePaint);
            canvas.drawLine(gridBounds.left, y, gridBounds.right, y, linePaint);
        }
    }
}

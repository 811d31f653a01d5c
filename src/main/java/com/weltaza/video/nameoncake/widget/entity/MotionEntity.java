package com.weltaza.video.nameoncake.widget.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.weltaza.video.nameoncake.model.EntityOptions;

/**
 * Something drawn on the MotionView: its content, scaled and placed with its top left corner at
 * (x, y) on a canvas of canvasWidth x canvasHeight.
 */
public abstract class MotionEntity {

    protected final EntityOptions layer;
    protected final int canvasWidth;
    protected float x;
    protected float y;
    protected float scale = 1f;
    private boolean selectable = true;
    private boolean selected;

    protected MotionEntity(EntityOptions layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
    }

    /** Width of the content before scaling. */
    protected abstract int getWidth();

    /** Height of the content before scaling. */
    protected abstract int getHeight();

    /** Draws the content at (0, 0) in its own size. */
    protected abstract void drawContent(Canvas canvas);

    public EntityOptions getLayer() {
        return layer;
    }

    public PointF getAbsoluteCenter() {
        // Top left corner plus half the scaled size.
        return new PointF(x + getWidth() * scale / 2f, y + getHeight() * scale / 2f);
    }

    public void moveCenterTo(PointF center) {
        PointF current = getAbsoluteCenter();
        moveBy(center.x - current.x, center.y - current.y);
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public boolean pointInLayer(float px, float py) {
        // An axis-aligned test on the scaled bounds, with the edges included.
        return px >= x && py >= y && px <= x + getWidth() * scale && py <= y + getHeight() * scale;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Draws the content and, while selected, a frame around it in borderPaint.
     */
    public void draw(Canvas canvas, Paint borderPaint) {
        // Save and restore keep this entity's translate and scale off the next entity.
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        drawContent(canvas);
        canvas.restore();
        if (selected) {
            // Drawn after the restore, so the border's stroke width is not scaled with the
            // content.
            canvas.drawRect(x, y, x + getWidth() * scale, y + getHeight() * scale, borderPaint);
        }
    }
}

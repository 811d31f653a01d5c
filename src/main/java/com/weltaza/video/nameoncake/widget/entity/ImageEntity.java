package com.weltaza.video.nameoncake.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.weltaza.video.nameoncake.model.EntityOptions;

/**
 * A bitmap on the MotionView. A fixed one (the cake) fills the canvas as far as its aspect
 * allows; a movable one (sticker, photo) starts at 40% of that.
 */
public class ImageEntity extends MotionEntity {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageEntity(EntityOptions options, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(options, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        // Fits the bitmap inside the canvas: a 2000 x 1000 bitmap on 1080 x 1080 gets min(0.54,
        // 1.08) = 0.54, i.e. 1080 x 540.
        scale = Math.min((float) canvasWidth / bitmap.getWidth(), (float) canvasHeight / bitmap.getHeight());
        if (options.isMovable()) {
            // Movable images start at 40% of the fit, e.g. 432 x 216.
            scale *= 0.4f;
        }
    }

    @Override
    protected int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}

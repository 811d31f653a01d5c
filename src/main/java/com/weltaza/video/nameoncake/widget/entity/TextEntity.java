/*
 * Lays out a TextLayer's text as a centred StaticLayout and draws it through the MotionEntity
 * scale and position. updateEntity rebuilds the paint and layout from the layer's style and text,
 * and getWidth and getHeight report the layout's size, so hit testing, centring and the selection
 * frame follow the text. The text's centre stays fixed on a rebuild.
 */
package com.weltaza.video.nameoncake.widget.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.weltaza.video.nameoncake.model.TextLayer;
import com.weltaza.video.nameoncake.model.TextStyle;
import com.weltaza.video.util.FontManager;

/**
 * The text of a TextLayer, centred line by line, in its style's colour, FontManager typeface
 * and size (a fraction of the canvas width).
 */
public class TextEntity extends MotionEntity {

    private final FontManager fontManager;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout textLayout;

    public TextEntity(TextLayer textLayer, int canvasWidth, int canvasHeight, FontManager fontManager) {
        super(textLayer, canvasWidth, canvasHeight);
        this.fontManager = fontManager;
        // fontManager must be assigned before this call because updateEntity reads it, and the
        // layer's style must already be set.
        updateEntity();
    }

    @Override
    public TextLayer getLayer() {
        return (TextLayer) layer;
    }

    /**
     * Lays the text out again after its text or style changed, keeping its centre in place.
     */
    public void updateEntity() {
        // On the first layout, made from the constructor, textLayout is null and there is no
        // position to keep, so centring is skipped.
        PointF center = textLayout != null ? getAbsoluteCenter() : null;
        TextStyle style = getLayer().getStyle();
        textPaint.setColor(style.getColor());
        // The size is a fraction of the canvas width: size 0.1 on a 1080-pixel canvas gives
        // 108-pixel text.
        textPaint.setTextSize(style.getSize() * canvasWidth);
        textPaint.setTypeface(fontManager.getTypeface(style.getFontName()));
        String text = getLayer().getText();
        // The width is that of the widest line, rounded up. Capping it at the canvas width makes
        // longer text wrap instead of running off the canvas; a canvas width of 0 leaves it
        // uncapped.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
        if (canvasWidth > 0) {
            width = Math.min(width, canvasWidth);
        }
        // The layout width has to be positive, so empty text, which measures 0, gets a width of 1.
        textLayout = new StaticLayout(text, textPaint, Math.max(width, 1), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        if (center != null) {
            moveCenterTo(center);
        }
    }

    @Override
    protected int getWidth() {
        return textLayout.getWidth();
    }

    @Override
    protected int getHeight() {
        return textLayout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        textLayout.draw(canvas);
    }
}

package com.weltaza.video.nameoncake.model;

/**
 * How a TextLayer is drawn: colour, size as a fraction of the canvas width, and a FontManager
 * font name.
 */
public class TextStyle {

    private int color;
    /**
     * A fraction of the canvas width: 0.1 on a 1080 px canvas gives 108 px text.
     */
    private float size;
    private String fontName;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    /**
     * There is no upper limit on the size.
     */
    public void increaseSize(float diff) {
        size += diff;
    }

    /**
     * Keeps the size above zero, so the text never vanishes.
     */
    public void decreaseSize(float diff) {
        if (size - diff > 0) {
            size -= diff;
        }
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}

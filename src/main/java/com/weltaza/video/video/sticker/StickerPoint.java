package com.weltaza.video.video.sticker;

/**
 * Class that holds a point to allow easier sticker changes relative to a point
 */
public class StickerPoint {
    /**
     * A mutable pixel coordinate pair; the fields are package-private so the sticker listeners
     * read them directly.
     */
    float posX;
    float posY;

    public StickerPoint(float x, float y) {
        super();
        this.posX = x;
        this.posY = y;
    }

    @Override
    public String toString() {
        return "x: " + posX + ",y: " + posY;
    }
}

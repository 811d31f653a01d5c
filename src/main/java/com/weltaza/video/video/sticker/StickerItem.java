/*
 * Pairs a sticker view with the integer id that touch and delete handlers match against tags.
 */
package com.weltaza.video.video.sticker;

public class StickerItem {
    public SingleFingerView view;
    public int stickerId;

    public StickerItem(SingleFingerView view, int stickerId) {
        this.view = view;
        this.stickerId = stickerId;
    }
}

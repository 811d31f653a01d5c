package com.weltaza.video.nameoncake.ui;

/**
 * Shows the image URLs of the "cakes" extra in a grid; a tap returns the URL as
 * "extra_cake_url".
 */
public class CakeSelectActivity extends StickerSelectActivity {

    public CakeSelectActivity() {
        // The constructor runs before onCreate, so the subclass keys are already in place when the
        // list is read.
        listExtra = "cakes";
        resultExtra = "extra_cake_url";
    }
}

/*
 * Holds one choice's title, subtitle, content uri and enabled flag, all set by the single
 * constructor.
 */
package com.weltaza.video.images.tovideo.item;

import android.net.Uri;

public class ImageChoice {

    public String title;
    public String subtitle;
    public Uri uri;
    /**
     * A boxed Boolean, so it can also hold null.
     */
    public Boolean enabled;

    public ImageChoice(String title, String subtitle, Uri uri, Boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.uri = uri;
        this.enabled = enabled;
    }
}

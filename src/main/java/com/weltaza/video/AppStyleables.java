package com.weltaza.video;

/**
 * Attribute arrays that views read with obtainStyledAttributes.
 */
public final class AppStyleables {

    public static final class Styleable {
        /**
         * centered, image, image_height, image_width, left, push_delete, push_image,
         * push_image_height, push_image_width, top (res/values/attrs.xml), in this index order.
         */
        public static final int[] SingleFingerView = R.styleable.SingleFingerView;
    }
}

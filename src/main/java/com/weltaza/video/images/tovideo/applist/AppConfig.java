/*
 * Static, process-wide values for the app-list code; AppListTask sends packageName as the
 * parameter of its web-service request.
 */
package com.weltaza.video.images.tovideo.applist;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AppConfig {

    public static String packageName;

    public static String[] appNames;

    public static boolean loaded = false;

    public static ImageLoader loader = ImageLoader.getInstance();

    public static boolean ready = false;

    public static int count = 0;
}

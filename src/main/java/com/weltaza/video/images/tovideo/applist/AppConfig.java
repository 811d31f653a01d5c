package com.weltaza.video.images.tovideo.applist;

import com.c.a.b.d_2;

/**
 * Process-wide static state for the app list code; nothing here is synchronized.
 */
public class AppConfig {

    public static String packageName;

    public static String[] appNames;

    public static boolean loaded = false;

    public static d_2 loader = d_2.a();

    public static boolean ready = false;

    public static int count = 0;
}

package com.weltaza.video;

import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * FileProvider keeps the storage roots of the first application it served in a static cache, while
 * each Robolectric test has its own files folders: a test that shares a file forgets them first.
 */
public class FileProviderRoots {

    /**
     * Clears FileProvider's private static root map, so the next share builds roots from this
     * test's folders.
     */
    public static void forget() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}

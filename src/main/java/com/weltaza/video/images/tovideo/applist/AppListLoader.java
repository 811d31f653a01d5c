/*
 * Runs the app-list fetch on the caller's thread. load calls AppListTask.fetchApps directly
 * instead of executing the task, and returns its array or null.
 */
package com.weltaza.video.images.tovideo.applist;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppListLoader {

    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

    public String[] load() {
        return new AppListTask().fetchApps();
    }

}

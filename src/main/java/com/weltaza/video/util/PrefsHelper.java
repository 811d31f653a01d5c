/*
 * Opens the app's default shared preferences once, from the context passed to the constructor, and
 * reads boolean values from them by key.
 */
package com.weltaza.video.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    Context context;
    SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }


    public boolean getBooleanPref(String key, boolean dVal) {
        return prefs.getBoolean(key, false);
    }

}

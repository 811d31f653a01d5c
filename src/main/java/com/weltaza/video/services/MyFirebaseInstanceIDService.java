/*
 * Whenever the Firebase instance ID token is refreshed, it fetches the current token and saves it
 * in the default shared preferences under "FIREBASE_TOKEN".
 */
package com.weltaza.video.services;

import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("FIREBASE_TOKEN", token).apply();
    }
}

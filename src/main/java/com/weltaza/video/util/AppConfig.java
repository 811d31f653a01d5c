/*
 * Keeps app-wide static settings (three content-service endpoint URLs and a table of notification
 * icons) plus a check for an active network.
 */
package com.weltaza.video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaza.video.R;

public class AppConfig {

    public static String stickerUrl = "https://content-host.example/services/getBirthdaySticker.php";
    public static String cakeUrl = "https://content-host.example/services/getBirthdayCake.php";
    public static String framesUrl = "https://content-host.example/services/getFrames.php";

    /**
     * Ten drawable ids, so valid indices run from 0 to 9.
     */
    public static int[] notificationIcons = {R.drawable.noti1, R.drawable.noti2, R.drawable.noti3, R.drawable.noti4, R.drawable.noti5, R.drawable.noti6, R.drawable.noti7, R.drawable.noti8, R.drawable.noti9, R.drawable.noti10};


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Any non-null active network counts as available.
        return networkInfo != null;
    }


}

package com.weltaza.video.images.tovideo.applist;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.a.a.g;
import org.a.a.h;
import org.a.a.j;
import org.xmlpull.v1.XmlPullParserException;

class AppListTask extends AsyncTask<Void, Void, String[]> {

    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

    @Override
    protected String[] doInBackground(Void... v) {
        return fetchApps(v);
    }

    /**
     * Returns one string per response entry, or null on timeout, I/O, parse or any response error;
     * callers must check for null.
     */
    protected String[] fetchApps(Void... v) {
        // Allows network use on whichever thread calls this, since load() runs it outside
        // doInBackground.
        StrictMode.setThreadPolicy(policy);
        h request = new h("ns_applistby_apppackagename", "get_app_package_and_appname_listbanner");

        j envelope = new j(110);
        g prop = new g();
        prop.a("apppackagename");
        prop.b((Object) AppConfig.packageName);
        request.a(prop);
        envelope.a(request);
        envelope.p = true;

        try {
            if (false) {
                throw (XmlPullParserException) null;
            }

            // The second argument is a 5000 ms timeout; running out of time lands in the
            // SocketTimeoutException handler.
            new org.a.b.a_2(
                    "http://service.example/applist/ws_applist.asmx?WSDL", 5000)
                    .a("ns_applistby_apppackagename/get_app_package_and_appname_listbanner",
                            envelope);

            String[] codes;
            try {
                h response = (h) envelope.a();
                // The array length equals the response's child count.
                codes = new String[response.v_()];
                for (int i = 0; i < response.v_(); i++) {
                    codes[i] = response.b_(i).toString();
                }
                return codes;
            } catch (org.a.b_2 e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException | XmlPullParserException e) {
            return null;
        }
    }

}

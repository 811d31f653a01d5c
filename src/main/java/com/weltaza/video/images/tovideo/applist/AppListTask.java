/*
 * Fetches a list of strings from a SOAP 1.1 web service with ksoap2, sending AppConfig.packageName
 * as the "apppackagename" parameter. Each property of the response becomes one element of the
 * returned array. The work sits in fetchApps, so it can run on the AsyncTask background thread
 * through doInBackground or be called directly. Every failure path returns null.
 */
package com.weltaza.video.images.tovideo.applist;

import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

class AppListTask extends AsyncTask<Void, Void, String[]> {

    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

    @Override
    protected String[] doInBackground(Void... v) {
        return fetchApps(v);
    }

    protected String[] fetchApps(Void... v) {
        // A permit-all StrictMode policy lets the blocking network call run even when fetchApps is
        // called on the main thread.
        StrictMode.setThreadPolicy(policy);
        SoapObject request = new SoapObject("ns_applistby_apppackagename", "get_app_package_and_appname_listbanner");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo prop = new PropertyInfo();
        prop.setName("apppackagename");
        prop.setValue(AppConfig.packageName);
        request.addProperty(prop);
        envelope.setOutputSoapObject(request);
        // Tells ksoap2 to encode the request in the form ASP.NET web services expect.
        envelope.dotNet = true;

        try {
            // 5000 is the timeout in milliseconds; a timeout ends in the SocketTimeoutException
            // branch.
            new org.ksoap2.transport.HttpTransportSE(
                    "http://service.example/applist/ws_applist.asmx?WSDL", 5000)
                    .call("ns_applistby_apppackagename/get_app_package_and_appname_listbanner",
                            envelope);

            String[] appNames;
            try {
                SoapObject response = (SoapObject) envelope.getResponse();
                // A response with no properties gives an empty array, not null, so callers can
                // tell an empty list from a failure.
                appNames = new String[response.getPropertyCount()];
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    appNames[i] = response.getProperty(i).toString();
                }
                return appNames;
            } catch (org.ksoap2.SoapFault e) {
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

/*
 * Builds WebviewActivity through Robolectric's full create, start and resume setup, then checks
 * that its WebView was asked to load the privacy page and has JavaScript turned on.
 */
package com.weltaza.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void privacyPageLoadsItsUrl() {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The shadow only records the last URL handed to the WebView's load call; nothing is
        // fetched.
        assertEquals("https://apps.example/services//privacy-policy.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(true, webView.getSettings().getJavaScriptEnabled());
    }
}

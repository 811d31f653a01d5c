// Stand-in for Google Mobile Ads' Ad Manager (doubleclick) interstitial (not served here): it
// never loads, so isLoaded() is always false and callers take their no-ad path.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

// Stand-in for Google Mobile Ads' Ad Manager (doubleclick) request (not served here): a request
// that is never sent.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

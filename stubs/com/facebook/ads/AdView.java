// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, not served here): a banner
// that never loads an ad; destroy() has nothing to release.
package com.facebook.ads;

public class AdView {
    public void destroy() {
    }
}

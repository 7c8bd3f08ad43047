// Stand-in for Facebook Audience Network's interstitial listener (obfuscated name k_2): a(ad) is
// called when the ad has loaded; the other callbacks are never called by the stand-in.
package com.facebook.ads;

public interface k_2 {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}

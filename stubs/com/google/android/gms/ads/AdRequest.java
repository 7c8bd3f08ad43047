// Stand-in for Google Mobile Ads' AdRequest: a plain test request; a() is the value that the
// interstitial (h_2) hands on.
package com.google.android.gms.ads;

public class AdRequest {

    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

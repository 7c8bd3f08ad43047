// Stand-in for the two Google Mobile Ads listener types that the interstitial (h_2) takes under
// the obfuscated names fb.a_2 and fb.c_2.
package com.google.android.gms.ads;

public final class fb {
    public interface a_2 {
    }

    public interface c_2 {
    }
}

// Stand-in for a Google Mobile Ads internal listener type that the interstitial (h_2) registers
// under the obfuscated name brk.
package com.google.android.gms.internal.ads;

public interface brk {
}

// Stand-in for Google Mobile Ads' AdListener, with the obfuscated callback names that the code
// overrides (c: closed, e: clicked). The stand-in ads always load, so none of them is called.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}

// Stand-in for the Google Mobile Ads internal interstitial (obfuscated name bus) that h_2 hands
// every call to. As in the SDK's test mode, a load makes it loaded on the main thread; showing it
// uses it up and shows nothing. The listeners and settings are taken and not used.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.fb;

public class bus {
    private boolean loaded = false;

    public bus(Context context) {
    }

    public void a(AdListener listener) {
    }

    public void a(brk listener) {
    }

    public void a(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public void a(fb.a_2 eventListener) {
    }

    public void a(fb.c_2 callback) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean enabled) {
    }

    // Whether an ad has loaded and is not shown yet.
    public boolean a() {
        return loaded;
    }

    public void c() {
        loaded = false;
    }

    public void b(boolean immersive) {
    }

    public Bundle b() {
        return new Bundle();
    }
}

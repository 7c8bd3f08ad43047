// Stand-in for Facebook Audience Network's interstitial ad (obfuscated name h_2): as in the SDK's
// test mode, a() loads it on the main thread and tells the listener; b() says whether it is
// loaded; c() shows it, which uses it up and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h_2 implements Ad {
    private k_2 listener;
    private boolean loaded = false;

    public h_2(Context context, String placementId) {
    }

    public void setAdListener(k_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a(h_2.this);
                }
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        loaded = false;
    }
}

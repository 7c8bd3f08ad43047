/*
 * Thin wrapper that holds one bus built from the given context and forwards every call to it,
 * keeping no other state. Most methods pass their argument straight through to the bus method of
 * the same name.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.ads.brk;
import com.google.android.gms.internal.ads.bus;

public final class h_2 {
    private final bus a;

    public h_2(Context context) {
        this.a = new bus(context);
        com.google.android.gms.common.internal.i_2.a(context, "Context cannot be null");
    }

    /**
     * The listener is always handed to the bus. It is also stored in the bus's separate brk slot
     * only when it implements brk. A null listener clears that slot, while a non-null listener
     * that is not a brk leaves the slot unchanged.
     */
    public final void a(AdListener listener) {
        this.a.a(listener);
        if (listener != null && (listener instanceof brk)) {
            this.a.a((brk) listener);
        } else if (listener == null) {
            this.a.a((brk) null);
        }
    }

    public final void a(AdRequest request) {
        // The bus receives the value unwrapped by request.a(), not the AdRequest itself.
        this.a.a(request.a());
    }

    public final void a(fb.a_2 eventListener) {
        this.a.a(eventListener);
    }

    public final void a(fb.c_2 callback) {
        this.a.a(callback);
    }

    public final void a(String str) {
        this.a.a(str);
    }

    public final void a(boolean enabled) {
        this.a.a(enabled);
    }

    public final boolean a() {
        return this.a.a();
    }

    /**
     * The names cross over here: b() forwards to the bus's c(), and c() below returns the bus's
     * b().
     */
    public final void b() {
        this.a.c();
    }

    public final void b(boolean enabled) {
        this.a.b(enabled);
    }

    public final Bundle c() {
        return this.a.b();
    }
}

// Stand-in for Google Play services' precondition helper (obfuscated name i_2): a(reference,
// message) throws a NullPointerException with the message when the reference is null.
package com.google.android.gms.common.internal;

public final class i_2 {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}

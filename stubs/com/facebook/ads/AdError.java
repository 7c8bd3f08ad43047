// Stand-in for Facebook Audience Network's AdError: a() is its code, b() its message. The stand-in
// ads always load, so none is made.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}

// Stand-in for Google Mobile Ads' VideoOptions: the test ad has no video to set options for.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

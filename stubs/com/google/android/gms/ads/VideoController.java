// Stand-in for Google Mobile Ads' VideoController: the test ad has no video, so b() (has video
// content) is false and the callbacks are never called.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean b() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void d() {
        }
    }
}

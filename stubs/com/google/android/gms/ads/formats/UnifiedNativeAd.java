// Stand-in for Google Mobile Ads' UnifiedNativeAd, with the obfuscated getters that the code calls
// (a: headline, c: body, e: call to action, i: price, h: store, f: advertiser). It holds the test
// ad's headline, body, call to action and image; the other assets are absent.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image image;

    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.image = image;
    }

    public String a() {
        return headline;
    }

    public String c() {
        return body;
    }

    public String e() {
        return callToAction;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public String i() {
        return null;
    }

    public String h() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String f() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}

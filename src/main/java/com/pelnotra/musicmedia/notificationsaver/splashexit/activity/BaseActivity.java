/*
 * Gives subclasses two ad helpers built on the Google Mobile Ads library. loadNativeAd requests a
 * native ad and, once one arrives, inflates ad_content_small, fills its asset views and swaps it
 * into the caller's container; load failures are only logged. initAds creates the interstitialAd
 * field and hands it the interstitial unit id and a request. onNotificationHistoryOpened reads
 * that same field, so initAds must run first on the same activity.
 */
package com.pelnotra.musicmedia.notificationsaver.splashexit.activity;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.h_2;
import com.pelnotra.musicmedia.notificationsaver.R;

import java.util.List;

/**
 * Base of every screen: fills a native ad container, and loads an interstitial that is shown once
 * the notification history has been opened.
 */
public class BaseActivity extends Activity {
    /**
     * Null until initAds runs; each call to initAds replaces it.
     */
    private h_2 interstitialAd;

    public void loadNativeAd(final LinearLayout adContainer) {

        // This AdLoader is the library's builder class from com.google.android.gms.ads, not this
        // app's loader.AdLoader. The unit id comes from the admob_native_advance string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, this.getString(R.string.admob_native_advance))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The root of ad_content_small must be a UnifiedNativeAdView, as the cast
                        // requires. It is inflated without a parent and gets one only when it is
                        // added to adContainer.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_content_small, null);
                        VideoController videoController = unifiedNativeAd.getVideoController();
                        videoController.setVideoLifecycleCallbacks(new
                                                  VideoController.VideoLifecycleCallbacks() {
                                                      @Override
                                                      public void d() {
                                                          super.d();
                                                      }
                                                  });

                        // Both views are looked up before the branch because whichever one is not
                        // used gets hidden.
                        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
                        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
                        // Only one of the media view and the image view is registered and visible
                        // at a time. The other is set to GONE.
                        if (videoController.b()) {
                            adView.setMediaView(mediaView);

                            mainImageView.setVisibility(View.GONE);
                        } else {
                            adView.setImageView(mainImageView);
                            mediaView.setVisibility(View.GONE);

                            List<NativeAd.Image> images = unifiedNativeAd.getImages();
                            // The image branch draws the first image that getImages returns.
                            mainImageView.setImageDrawable(images.get(0).getDrawable());
                        }

                        // The getter calls below read back these registered views, so every setter
                        // here has to run before them.
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.a());
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.c());
                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.e());

                        // Optional assets are hidden when they are missing.
                        if (unifiedNativeAd.getIcon() == null) {
                            // A missing icon uses GONE, so its space collapses. The price, store,
                            // rating and advertiser views below use INVISIBLE, which keeps their
                            // space and leaves a blank gap.
                            adView.getIconView().setVisibility(View.GONE);
                        } else {
                            ((ImageView) adView.getIconView()).setImageDrawable(
                                    unifiedNativeAd.getIcon().getDrawable());
                            adView.getIconView().setVisibility(View.VISIBLE);
                        }

                        // Each optional text view is filled from the same call whose null result
                        // hides it: i() here, and h() and f() below.
                        if (unifiedNativeAd.i() == null) {
                            adView.getPriceView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getPriceView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.i());
                        }

                        if (unifiedNativeAd.h() == null) {
                            adView.getStoreView().setVisibility(View.INVISIBLE);
                        } else {
                            adView.getStoreView().setVisibility(View.VISIBLE);
                            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.h());
                        }

                        // getStarRating returns a boxed Double, which is narrowed to float for the
                        // RatingBar.
                        if (unifiedNativeAd.getStarRating() == null) {
                            adView.getStarRatingView().setVisibility(View.INVISIBLE);
                        } else {
                            ((RatingBar) adView.getStarRatingView())
                                    .setRating(unifiedNativeAd.getStarRating().floatValue());
                            adView.getStarRatingView().setVisibility(View.VISIBLE);
                        }

                        if (unifiedNativeAd.f() == null) {
                            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                        } else {
                            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.f());
                            adView.getAdvertiserView().setVisibility(View.VISIBLE);
                        }
                        // setNativeAd comes after every asset view is registered and filled.
                        // Clearing the container first keeps only the most recently loaded ad on
                        // screen.
                        adView.setNativeAd(unifiedNativeAd);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                    }
                });

        // The builder is used with no option set, so the library's video defaults apply.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        // Apart from onAdFailedToLoad, every override first calls super; c() and e() also log
        // under the same tag.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Nothing retries. The container keeps whatever it showed before, which is nothing
                // if no ad has loaded yet.
                Log.e("hiks", "Failed to load native ad: " + errorCode);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
                Log.e("hiks", "native ad closed : ");
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
                Log.e("hiks", "native ad click : ");
            }

            @Override
            public void f() {
                super.f();
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd returns at once and the ad arrives through the listener above. Calling
        // loadNativeAd again starts another load, and the last ad to arrive replaces the earlier
        // one in the container.
        adLoader.loadAd(adRequest);
    }

    public void initAds() {
        // The interstitial object is tied to this activity, and the unit id is passed before the
        // request.
        interstitialAd = new h_2(this);
        interstitialAd.a(getString(R.string.admob_interstitial));
        interstitialAd.a(new AdRequest.Builder().build());
    }

    // Shows the interstitial only when it has finished loading.
    public void onNotificationHistoryOpened() {
        // Calling this before initAds throws NullPointerException, since interstitialAd is still
        // null.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }
}

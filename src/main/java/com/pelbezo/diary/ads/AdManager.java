/*
 * Keeps one interstitial ad and one banner in static fields shared across the app, tied to the
 * Activity passed to setActivity. Call order matters because no method checks for null.
 * setActivity must run before initInterstitialAd or setBannerVisibility, initInterstitialAd before
 * the other interstitial methods, and setBannerAd before setBannerVisibility.
 */
package com.pelbezo.diary.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbezo.diary.util.AppUtils;

public class AdManager {
    private static Activity activity;
    private static InterstitialAd interstitialAd;
    private static AdView bannerAd;

    public static void setActivity(Activity incomingActivity) {
        activity = incomingActivity;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void initInterstitialAd() {
        // The interstitial is created only once, with the first Activity set. Later calls do
        // nothing.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // Add event listener for interstitial ad
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Load new interstitial ad after existing one is closed
                    interstitialAd.loadAd(buildAdRequest());
                }
            });

            requestInterstitialAd();
        }
    }

    public static void requestInterstitialAd() {
        interstitialAd.loadAd(buildAdRequest());
    }

    public static boolean isInterstitialLoaded() {
        return interstitialAd.isLoaded();
    }

    public static void showInterstitialAd() {
        // If no ad has loaded, the call does nothing and does not retry.
        if (isInterstitialLoaded()) {
            interstitialAd.show();
        }
    }

    public static void setBannerAd(AdView ad) {
        bannerAd = ad;
    }

    public static void setBannerVisibility(int visibility) {
        // When AppUtils.canLoadAds returns false, the caller's visibility is applied as given.
        // When it returns true, that visibility is ignored: the banner is made VISIBLE and a new
        // ad request is sent on every call.
        if (!AppUtils.canLoadAds(activity)) {
            bannerAd.setVisibility(visibility);
        } else {
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.loadAd(buildAdRequest());
        }
    }
}

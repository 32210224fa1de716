// Stand-in for the ad service: it serves no ad, so these callbacks are never called by it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain ads service that never
 * has an ad to show. Only the members the app calls.
 */

package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad comes, so the listener is never told of one.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Shows nothing: no ad has loaded.
     */
    public void show() {
    }
}

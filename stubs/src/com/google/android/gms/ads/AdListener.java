/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain ads service that never
 * has an ad to show. Only the members the app calls.
 */

package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Never called: the stand-in has no ad to load.
     */
    public void onAdLoaded() {
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain ads service that never
 * has an ad to show. Only the members the app calls.
 */

package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

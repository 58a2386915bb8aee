package com.google.android.gms.ads;

/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain ads service that never
 * has an ad to show. Only the members the app calls.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Static helpers that load a banner ad and show full-screen interstitial ads only on certain
 * calls, counted in SharePreAdmobManager preferences. adFullScreen counts calls up to appear,
 * shows one ad there and sets a flag. After that it uses a second counter, shows an ad each time
 * that counter equals appearRepeat, and then resets it to 1.
 */
package com.minetra.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdmobController {
    public static InterstitialAd mInterstitialAd;

    public static void adBanner(AdView adView, String appID, Context context) {
        MobileAds.initialize(context, appID);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * With appear=2 and appearRepeat=2: call 1 stores 2, and call 2 shows an ad and sets the flag.
     * The repeat counter then starts from 0, so calls 3 and 4 count up and call 5 shows an ad.
     * From then on, every second call shows one.
     */
    public static void adFullScreen(String appID, String unitID, Context context, int appear, int appearRepeat) {
        int numberAdmob = SharePreAdmobManager.getInstance().getAdmobFirst(context);
        boolean checkFirst = SharePreAdmobManager.getInstance().getCheckFirst(context);

        if (numberAdmob == appear && !checkFirst) {
            showAdMob(context, appID, unitID);
            SharePreAdmobManager.getInstance().putCheckFirst(context, true);
            return;
        }
        if (!checkFirst) {
            SharePreAdmobManager.getInstance().putAdmobFirst(context, numberAdmob + 1);
            return;
        }

        int numberAgain = SharePreAdmobManager.getInstance().getAdmobAgain(context);

        Log.e("hai", numberAgain + "/" + checkFirst);

        if (numberAgain == appearRepeat) {
            showAdMob(context, appID, unitID);
            SharePreAdmobManager.getInstance().putAdmobAgain(context, 1);
        } else {
            SharePreAdmobManager.getInstance().putAdmobAgain(context, numberAgain + 1);
        }
    }

    /**
     * Each call replaces the static interstitial, and the listener shows the ad once it has
     * loaded.
     */
    public static void showAdMob(Context context, String appId, String unitID) {
        MobileAds.initialize(context, appId);

        mInterstitialAd = new InterstitialAd(context.getApplicationContext());
        mInterstitialAd.setAdUnitId(unitID);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.show();
    }
}

/*
 * Checks which of ten calls to the full-screen ad helper create an ad when both counts passed are
 * 2, under Robolectric without the shared PhoneTest setup.
 */
package com.minetra.admob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobControllerTest {

    @Test
    public void withAppearTwoAndRepeatTwoCallsTwoFiveSevenAndNineShowAnAd() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> shown = new ArrayList<>();
        for (int call = 1; call <= 10; call++) {
            // Cleared before each call, so a non-null value afterwards means this very call
            // created the ad.
            AdmobController.mInterstitialAd = null;
            AdmobController.adFullScreen("app", "unit", context, 2, 2);
            if (AdmobController.mInterstitialAd != null) {
                shown.add(call);
            }
        }
        assertEquals(asList(2, 5, 7, 9), shown);
    }
}

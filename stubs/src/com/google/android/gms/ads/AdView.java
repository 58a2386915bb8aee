/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a plain ads service that never
 * has an ad to show. Only the members the app calls.
 */

package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no ad to show, the banner takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * No ad comes, so the banner stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}

/*
 * Stand-in for the ad service's banner AdView (Google Mobile Ads), written for this project.
 * It loads no ads: after loadAd it has no fill and stays hidden (GONE).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad service is reached: the request ends with no fill and the banner takes no space.
     */
    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}

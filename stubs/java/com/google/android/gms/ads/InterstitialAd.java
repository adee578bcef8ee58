/*
 * Stand-in for the ad service's InterstitialAd (Google Mobile Ads), written for this project.
 * It loads no ads: every request ends with no fill, so it is never loaded and never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
        // the stand-in needs no context: it never shows anything
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Reports no fill to the listener; nothing is loaded.
     */
    public void loadAd(AdRequest request) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void show() {
    }
}

/*
 * Stand-in for the ad service's AdRequest (Google Mobile Ads), written for this project.
 * No ad service is reached: requests made with it load no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when no ad is available (no fill). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

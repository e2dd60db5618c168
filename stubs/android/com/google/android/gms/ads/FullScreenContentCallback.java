package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen callback (not served here); no ad ever shows, so
 * nothing calls it.
 */
public abstract class FullScreenContentCallback {

    /**
     * The library's class also has onAdClicked and onAdImpression.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}

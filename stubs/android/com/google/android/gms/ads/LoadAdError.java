package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error (not served here).
 */
public class LoadAdError extends AdError {

    /**
     * Message only; the library's constructor also needs a code and a domain.
     */
    public LoadAdError(String message) {
        super(message);
    }
}

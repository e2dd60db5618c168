package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (not served here); it carries nothing.
 */
public class AdRequest {

    /**
     * Takes no settings, unlike the library's builder, which has keyword and extras setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error (not served here): a message.
 */
public class AdError {

    private final String message;

    /**
     * Only a message here; the library's AdError also carries a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (not served by Maven Central).
package com.google.android.gms.ads;

/**
 * Why an ad failed: a code and a message.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (not served by Maven
// Central).
package com.google.android.gms.ads;

/**
 * Why an ad did not load.
 */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

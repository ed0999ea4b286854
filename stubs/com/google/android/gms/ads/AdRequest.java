// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served by Maven
// Central).
package com.google.android.gms.ads;

/**
 * A request for an ad. No ad network answers it: every load fails with ERROR_CODE_NO_FILL.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds a request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

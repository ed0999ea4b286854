// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served by Maven
// Central).
package com.google.android.gms.ads;

/**
 * Told what happens to a banner or native ad; every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}

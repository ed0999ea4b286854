// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoadCallback (not served by Maven
// Central).
package com.google.android.gms.ads;

/**
 * Told whether a full-screen ad loaded; every method does nothing unless overridden.
 */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MediaContent (not served by Maven
// Central).
package com.google.android.gms.ads;

/**
 * The image or video of a native ad.
 */
public interface MediaContent {
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (not served by Maven Central).
package com.google.android.gms.ads;

/**
 * Size of a banner in dp.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

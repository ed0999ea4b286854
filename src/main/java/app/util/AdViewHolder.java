/*
 * Static slots, shared across the process, that let screens reuse the same ad objects. AdManager
 * fills listBanner and checks dialogBanner and exitBanner when attaching.
 */
package app.util;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdViewHolder {
    
    public static AdView homeBanner;
    public static AdView playerBanner;
    public static AdView listBanner;
    public static AdView dialogBanner;
    public static com.google.android.gms.ads.nativead.NativeAd nativeAd;

    public static AdView exitBanner;

    /**
     * Only drops the references. It does not destroy the views or the native ad, and a banner
     * still attached to a layout stays there.
     */
    public static void clearAds() {
        homeBanner = null;
        playerBanner = null;
        listBanner = null;
        dialogBanner = null;
        nativeAd = null;
        exitBanner = null;
    }
}

package app.util;

import android.content.Context;

/**
 * Which ads the user gets: 0 all ads, 1 an ad-free pass is running, 2 ads are off for good
 * (removed or a build without ads).
 */
public class AdsPolicy {

    public static int getMode(Context context) {
        if (AdManager.isAdsDisabled(context)) {
            return 2;
        }
        if (AdManager.hasActiveAdFree(context)) {
            return 1;
        }
        return 0;
    }
}

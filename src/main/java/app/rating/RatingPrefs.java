/*
 * Static accessors for the rating-prompt counters in a private SharedPreferences file: open count
 * (default 0), threshold (default 2) and a starred flag (default false). Writes use apply(), so
 * they are saved asynchronously.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPrefs {
    private static String prefsName = "BESTPLAYER_PREF_RATE_MRH";
    private static String rateOpenCount = "bestplayer_key_rate_open";
    private static String rateStarred = "bestplayer_key_rate_star";
    private static String maxOpenCount = "bestplayer_key_max_open";

    public static int getRateOpenCount(Context context) {
        return getPreferences(context).getInt(rateOpenCount, 0);
    }

    public static int getMaxOpenCount(Context context) {
        return getPreferences(context).getInt(maxOpenCount, 2);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean isRateStarred(Context context) {
        return getPreferences(context).getBoolean(rateStarred, false);
    }

    public static void setRateOpenCount(Context context, int count) {
        getPreferences(context).edit().putInt(rateOpenCount, count).apply();
    }

    public static void setMaxOpenCount(Context context, int max) {
        getPreferences(context).edit().putInt(maxOpenCount, max).apply();
    }

    public static void setRateStarred(Context context, boolean starred) {
        getPreferences(context).edit().putBoolean(rateStarred, starred).apply();
    }
}

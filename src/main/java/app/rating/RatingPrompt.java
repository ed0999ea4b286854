/*
 * Decides when to launch the rating activity from the counters in RatingPrefs. incrementOpenCount
 * counts opens only while the app is not starred. showRatingIfNeeded launches at count ≥ max,
 * resets the count and clears the in-memory enabled flag. forceRatingPrompt launches only at count
 * ≥ max + 2 (4 with the default max of 2) and leaves enabled alone. Nothing is shown once the
 * starred flag is set.
 */
package app.rating;

import android.content.Context;
import android.content.Intent;

import com.talrera.commonlib.OldRatingActivity;

public class RatingPrompt {
    private static boolean enabled = true;

    public static boolean showRatingIfNeeded(Context activity) {
        if (activity == null) {
            return false;
        }
        if (RatingPrefs.isRateStarred(activity)) {
            return false;
        }
        // With the default max of 2, the second counted open reaches the threshold; resetting to 0
        // restarts the cycle.
        if (RatingPrefs.getRateOpenCount(activity) >= RatingPrefs.getMaxOpenCount(activity)) {
            activity.startActivity(new Intent(activity, OldRatingActivity.class));
            enabled = false;
            RatingPrefs.setRateOpenCount(activity, 0);
            return true;
        }
        return false;
    }

    public static boolean forceRatingPrompt(Context activity) {
        if (activity == null) {
            return false;
        }
        if (RatingPrefs.isRateStarred(activity)) {
            return false;
        }
        if (isRatingOverdue(activity)) {
            activity.startActivity(new Intent(activity, OldRatingActivity.class));
            RatingPrefs.setRateOpenCount(activity, 0);
            return true;
        }
        return false;
    }

    public static void incrementOpenCount(Context activity) {
        if (!RatingPrefs.isRateStarred(activity)) {
            RatingPrefs.setRateOpenCount(activity, RatingPrefs.getRateOpenCount(activity) + 1);
        }
    }

    public static boolean shouldShowRating(Context activity) {
        if (RatingPrefs.isRateStarred(activity)) {
            return false;
        }
        return RatingPrefs.getRateOpenCount(activity) >= RatingPrefs.getMaxOpenCount(activity);
    }

    /**
     * Does not check the starred flag itself; forceRatingPrompt checks it first.
     */
    public static boolean isRatingOverdue(Context activity) {
        return RatingPrefs.getRateOpenCount(activity) >= RatingPrefs.getMaxOpenCount(activity) + 2;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean bValue) {
        enabled = bValue;
    }
}

package util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's width, read once from the first activity and kept for the whole process.
 */
public class ScreenUtils {
    private static int screenWidthDp;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidthDp = Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * The width in dp given by init; before init, the width of the given context's screen.
     */
    public static int getScreenWidthDp(Context context) {
        if (screenWidthDp == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return Math.round(metrics.widthPixels / metrics.density);
        }
        return screenWidthDp;
    }
}

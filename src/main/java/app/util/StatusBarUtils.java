package app.util;

import android.content.Context;

/**
 * Size of the system status bar.
 */
public class StatusBarUtils {

    /**
     * The height in pixels, or 0 when the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

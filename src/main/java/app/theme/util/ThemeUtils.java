/*
 * Reads color attributes from a context's theme, with a fallback color. It decides light versus
 * dark by running ColorUtils.isLight on the window background color.
 */
package app.theme.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public final class ThemeUtils {
    public static int getThemeColorOr(Context context, int attr, int def) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // The attribute is read at index 0 because the query array holds only that one attribute.
        try {
            //noinspection WrongConstant
            return ta.getColor(0, def);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if reading the color
            // throws.
            ta.recycle();
        }
    }

    public static boolean isLightTheme(Context context) {
        // When windowBackground resolves to no color, the transparent fallback has RGB 0, which
        // isLight rates as dark.
        return ColorUtils.isLight(getThemeColor(context,
                android.R.attr.windowBackground));
    }

    public static int getThemeColor(Context context, int attr) {
        return getThemeColorOr(context, attr, Color.TRANSPARENT);
    }
}

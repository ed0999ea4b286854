/*
 * Holds integer ARGB color helpers used by the theme tinting code. They scale alpha, scale HSV
 * brightness while keeping the original alpha, test lightness by weighted luminance, and force
 * full opacity.
 */
package app.theme.util;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public final class ColorUtils {
    /**
     * Scales the alpha of a color by the given factor.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int c, float alpha) {
        // Only the alpha channel changes, for example alpha 200 with factor 0.5 becomes 100.
        return Color.argb(Math.round(Color.alpha(c) * alpha), Color.red(c),
                Color.green(c), Color.blue(c));
    }

    @ColorInt
    public static int scaleBrightness(@ColorInt int color, float scaleFactor) {
        if (scaleFactor == 1F) {
            return color;
        }

        final int alpha = Color.alpha(color);
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= scaleFactor;
        // HSVToColor returns an opaque color, so its alpha byte is masked off and the original
        // alpha is shifted back in.
        return (alpha << 24) + (Color.HSVToColor(hsv) & 0xffffff);
    }

    public static boolean isLight(@ColorInt int color) {
        // weighted luminance; light when the darkness is below 0.4
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.4;
    }

    @ColorInt
    public static int makeOpaque(@ColorInt int color) {
        // Setting the top byte to 0xFF makes the color fully opaque and leaves RGB untouched.
        return 0xFF000000 | color;
    }
}

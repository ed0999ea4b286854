/*
 * Picks Material text colors for widget controls, based on whether the theme is light or dark. The
 * primary text color serves as the control color. The secondary text color serves as the
 * highlight.
 */
package app.theme.util;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.talrera.music.mp3.R;

public final class ControlColors {
    /**
     * The lint suppression is needed because these Material text colors are private library
     * resources.
     */
    @SuppressLint("PrivateResource")
    @ColorInt
    public static int getControlColor(Context context, boolean isLight) {
        if (isLight)
            return ContextCompat.getColor(context, R.color.primary_text_default_material_light);
        return ContextCompat.getColor(context, R.color.primary_text_default_material_dark);
    }

    @SuppressLint("PrivateResource")
    @ColorInt
    public static int getControlHighlightColor(Context context, boolean isLight) {
        if (isLight)
            return ContextCompat.getColor(context, R.color.secondary_text_default_material_light);
        return ContextCompat.getColor(context, R.color.secondary_text_default_material_dark);
    }
}

package app.theme.util;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

/**
 * Each getter picks between two color resources based on isLight. PrivateResource suppresses lint
 * for those resources.
 */
public final class ControlColors {
    @SuppressLint("PrivateResource")
    @ColorInt
    public static int getControlColor(Context context, boolean isLight) {
        if (isLight)
            return ContextCompat.getColor(context, q4.c_2.v);
        return ContextCompat.getColor(context, q4.c_2.u);
    }

    @SuppressLint("PrivateResource")
    @ColorInt
    public static int getControlHighlightColor(Context context, boolean isLight) {
        if (isLight)
            return ContextCompat.getColor(context, q4.c_2.z);
        return ContextCompat.getColor(context, q4.c_2.y);
    }
}

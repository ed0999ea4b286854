package ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.theme.util.WidgetTinter;

/**
 * Tinted copies of drawables, and the size of the screen they are drawn for.
 */
public class DrawableTinter {

    /**
     * A tinted copy of the drawable; the resource's shared drawable is left as it is.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return WidgetTinter.tintDrawable(drawable.mutate(), color);
    }

    /**
     * The display's width and height in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}

/*
 * Static helpers that read values from a Context's theme, derive colours and colour lists, and
 * show or hide the soft keyboard for MaterialDialog input fields. Each attribute getter obtains a
 * one-entry TypedArray, reads it with a caller default and recycles it in a finally block. The
 * short getters pass fixed defaults of false, 0, -1 or null. createColorStateList and
 * getContrastColor both start from the theme's primary text colour, and getThemedColorStateList
 * falls back on createColorStateList for plain colour values.
 */
package app.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class ThemeUtils {
    /**
     * A colour of 0 is replaced by the primary text colour. Example: an opaque colour keeps alpha
     * 255 when enabled and gets alpha 102 when disabled, since 255 times 0.4 is 102.
     */
    public static ColorStateList createColorStateList(Context context, int color) {
        int primaryColor = ThemeUtils.getColor(context, android.R.attr.textColorPrimary);
        if (color == 0) {
            color = primaryColor;
        }
        // The minus sign makes the first entry match disabled views. The empty set matches any
        // state, so it must come last.
        int[][] states = {{-android.R.attr.state_enabled}, new int[0]};
        int[] colors = {withAlpha(color, 0.4f), color};
        return new ColorStateList(states, colors);
    }

    public static int getContrastColor(Context context) {
        // Color.BLACK and Color.WHITE are both opaque; at 0.3 alpha both become 77. Black is
        // picked when isLightColor returns true for primary text.
        return withAlpha(ThemeUtils.isLightColor(ThemeUtils.getColor(context, android.R.attr.textColorPrimary)) ? Color.BLACK : Color.WHITE, 0.3f);
    }

    /**
     * Only the alpha channel is scaled and rounded, while red, green and blue pass through
     * unchanged.
     */
    public static int withAlpha(int n, float f) {
        return Color.argb(Math.round(Color.alpha(n) * f), Color.red(n), Color.green(n), Color.blue(n));
    }

    /**
     * Computes darkness as 1 minus the weighted luma over 255, and returns true when darkness is
     * at least 0.5. White gives 0 and false, black gives 1 and true, and grey 128 gives about
     * 0.498 and false.
     */
    public static boolean isLightColor(int n) {
        double red = Color.red(n);
        double green = Color.green(n);
        double blue = Color.blue(n);
        if ((1.0 - (red * 0.299 + green * 0.587 + blue * 0.114) / 255.0) < 0.5) return false;
        return true;
    }

    /**
     * Needs getInputEditText() to be non-null. The token comes from the focused view, else from getView(); with
     * neither, nothing happens.
     */
    public static void hideKeyboard(DialogInterface dialogInterface, MaterialDialog.Builder dialogBuilder) {
        // The dialog must be a MaterialDialog, or the cast throws ClassCastException.
        MaterialDialog materialDialog = (MaterialDialog) dialogInterface;
        if (materialDialog.getInputEditText() == null) {
            return;
        }
        // The input service comes from the builder's context, not from the dialog.
        InputMethodManager inputMethodManager = (InputMethodManager) dialogBuilder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) return;
        View currentFocus = materialDialog.getCurrentFocus();
        IBinder windowToken;
        if (currentFocus != null) {
            windowToken = currentFocus.getWindowToken();
        } else if (materialDialog.getView() != null) {
            windowToken = materialDialog.getView().getWindowToken();
        } else {
            windowToken = null;
        }
        if (windowToken == null) return;
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * A null or empty array gives false. Matching calls item.equals(t), so a null element in the
     * array throws NullPointerException.
     */
    public static <T> boolean contains(T t, T[] items) {
        if (items != null && items.length != 0) {
            for (T item : items) {
                if (item.equals(t)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unset attribute gives the caller's list. Colour references and selectors go through
     * getColorStateList, and a null result there also falls back to the caller's list.
     */
    public static ColorStateList getThemedColorStateList(Context context, int n, ColorStateList colorStateList) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            TypedValue typedValue = typedArray.peekValue(0);
            if (typedValue == null) {
                return colorStateList;
            }
            // n is reused to hold the value type. The range 28 to 31 is
            // TypedValue.TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT.
            n = typedValue.type;
            // Plain color values are expanded into an enabled/disabled list.
            if (n >= 28 && n <= 31) {
                return ThemeUtils.createColorStateList(context, typedValue.data);
            }
            ColorStateList themedList = typedArray.getColorStateList(0);
            if (themedList != null) return themedList;
            return colorStateList;
        }
        finally {
            typedArray.recycle();
        }
    }

    public static boolean getBooleanAttr(Context context, int n, boolean bl) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            return typedArray.getBoolean(0, bl);
        }
        finally {
            typedArray.recycle();
        }
    }

    public static int getColorOrDefault(Context context, int n, int n2) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            return typedArray.getColor(0, n2);
        }
        finally {
            typedArray.recycle();
        }
    }

    private static int getDimensionPixelSizeOrDefault(Context context, int n, int n2) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            return typedArray.getDimensionPixelSize(0, n2);
        }
        finally {
            typedArray.recycle();
        }
    }

    private static Drawable getDrawableOrDefault(Context context, int n, Drawable drawable) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            Drawable themedDrawable = typedArray.getDrawable(0);
            // Returns the themed drawable whenever it is non-null. Otherwise it returns the
            // default, which may itself be null.
            return themedDrawable != null || drawable == null ? themedDrawable : drawable;
        }
        finally {
            typedArray.recycle();
        }
    }

    /**
     * START maps to 0, CENTER to 1 and END to 2.
     */
    private static int alignmentToInt(GravityEnum alignment) {
        switch (alignment) {
            case CENTER:
                return 1;
            case END:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The default enum is turned into an int to serve as getInt's fallback, and is mapped back
     * afterwards. Any stored int other than 1 or 2 becomes START, so an unset attribute with
     * default END gives 2 and therefore END.
     */
    public static GravityEnum getAlignment(Context context, int n, GravityEnum alignment) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{n});
        try {
            n = typedArray.getInt(0, ThemeUtils.alignmentToInt(alignment));
            return n != 1 ? (n != 2 ? GravityEnum.START : GravityEnum.END) : GravityEnum.CENTER;
        }
        finally {
            typedArray.recycle();
        }
    }

    public static boolean getBoolean(Context context, int n) {
        return ThemeUtils.getBooleanAttr(context, n, false);
    }

    public static int getColor(Context context, int n) {
        return ThemeUtils.getColorOrDefault(context, n, 0);
    }

    public static int getDimensionPixelSize(Context context, int n) {
        // A result of -1 tells callers that the attribute has no dimension.
        return ThemeUtils.getDimensionPixelSizeOrDefault(context, n, -1);
    }

    public static Drawable getDrawable(Context context, int n) {
        return ThemeUtils.getDrawableOrDefault(context, n, null);
    }

    public static int getCompatColor(Context context, int n) {
        return ContextCompat.getColor(context, n);
    }

    public static String getString(Context context, int n) {
        TypedValue typedValue = new TypedValue();
        // The boolean result is ignored. An unresolved attribute leaves string null, so null is
        // returned.
        context.getTheme().resolveAttribute(n, typedValue, true);
        return (String)typedValue.string;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void showKeyboard(final DialogInterface dialog, final MaterialDialog.Builder dialogBuilder) {
        // The dialog must be a MaterialDialog. When it has no input field, nothing is posted.
        final MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() == null) {
            return;
        }
        // Posted, so focus and the keyboard request run on a later turn of the queue, not inside
        // this call. getInputEditText() is read again when it runs.
        materialDialog.getInputEditText().post(new Runnable(){

            @Override
            public void run() {
                materialDialog.getInputEditText().requestFocus();
                // The input service is fetched when the posted task runs, not when it is posted.
                InputMethodManager inputMethodManager = (InputMethodManager)dialogBuilder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) return;
                inputMethodManager.showSoftInput(materialDialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

}

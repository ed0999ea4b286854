/*
 * Static helpers that keep no state between calls; each one works only from its arguments, Build
 * fields or a system service fetched from the given Context. Several of them return quietly on
 * null input instead of throwing.
 */
package com.utility;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: units, dates, the soft keyboard, toasts, running services
 * and text matching.
 */
public class UtilsLib {

    /**
     * applyDimension multiplies dp by the screen density and rounding gives the nearest pixel,
     * e.g. 10 dp at density 2.625 is 26.25, so 26.
     */
    public static int convertDPtoPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Formats the time with the pattern in the default locale, e.g. "dd/MM/yyyy" or "HH:mm".
     */
    public static String getDateTime(long millis, String pattern) {
        // Each call builds its own formatter, so calls from different threads never share a
        // SimpleDateFormat; an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Describes the device as "manufacturer model (device, product)".
     */
    public static String getInfoDevices(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ", " + Build.PRODUCT + ")";
    }

    public static void hideKeyboard(Context context, View view) {
        // A null context or view makes the call do nothing rather than throw.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token picks the window whose keyboard closes; flags 0 hides it whether it
            // was opened explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every entry; services are matched by fully qualified class
        // name. Since Android 8.0 this list holds only the calling app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the accents and other combining marks: "Café Noël" gives "Cafe Noel". Null gives "".
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits each accented letter into its base letter plus combining marks, and \p{M}+
        // deletes those marks: "é" becomes "e" followed by U+0301, then "e". Letters with no
        // decomposition stay as they are.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    public static void showOrHideKeyboard(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The focused view is needed to show or hide now; the window's soft input mode below also
        // sets the state for when the window next receives focus.
        View focus = activity.getCurrentFocus();
        if (show) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            // ALWAYS_HIDDEN hides the keyboard whenever this window receives focus, not only on
            // first entry.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static void showToast(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Animates the view's height from its current height to targetHeight pixels; 0 hides it.
     */
    public static void startResizeHeightViewAnimation(final View view, int duration, int targetHeight) {
        if (view == null) {
            return;
        }
        // Starts from the height of the last layout, so a view not yet laid out animates up from
        // 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each frame writes the new height into the layout params and sets them back, which
            // requests a new layout; this needs the view to have layout params.
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}

// Stand-in for Firebase's com.google.firebase.crashlytics.FirebaseCrashlytics (not served by Maven
// Central): recorded exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting of this process; exceptions are written to Log.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception", throwable);
    }
}

// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served by Maven
// Central): nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Analytics of this process; local only.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}

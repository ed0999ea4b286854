// Stand-in for Firebase's com.google.firebase.FirebaseApp (not served by Maven Central): a local
// app with no backend.
package com.google.firebase;

import android.content.Context;

/**
 * The Firebase app of this process; local only.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}

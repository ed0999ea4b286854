/*
 * Sets up Firebase Remote Config with defaults and a fetch interval, and reads the consent flag
 * from it. initRemoteConfig applies the settings and defaults and starts a fetch-and-activate
 * whose outcome is only logged. isConsentEnabled reads the active value and falls back to false on
 * any exception.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc remote config
 */
public class RemoteConfigHelper {
    /**
     * Check if show_consent is enabled
     */
    public static boolean isConsentEnabled(Context context) {
        try {
            // Initialising here lets the read work even when initRemoteConfig has not run.
            FirebaseApp.initializeApp(context);
            // Returns the activated value, or false when no value is available for the key.
            return FirebaseRemoteConfig.getInstance().getBoolean("admob_show_consent");
        } catch (Exception ignored) {}
        return false;
    }

    //region Remote Config
    private static void logFetchResult(Task<Boolean> task) {
        if (task.isSuccessful()) {
            Log.d("firebasecfg", "Fetch Succeeded");
        } else {
            Log.d("firebasecfg", "Fetch Failed");
        }
    }

    public static void initRemoteConfig(Context context) {
        FirebaseRemoteConfig remoteConfig;
        try {
            FirebaseApp.initializeApp(context);
            remoteConfig = FirebaseRemoteConfig.getInstance();

        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught. The method then returns without applying
            // settings or defaults.
            FirebaseCrashlytics.getInstance().recordException(new Exception("FirebaseApp initializeApp return null"));
            return;
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200) //12h fetch
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        Map<String, Object> remoteDefaults = new HashMap<>();
        remoteDefaults.put("show_ads", true);
        remoteDefaults.put("admob_force_consent_eu", false);
        remoteDefaults.put("admob_show_consent", false); //consent dialog
        remoteConfig.setDefaultsAsync(remoteDefaults);
        // The settings and defaults are applied asynchronously and are not awaited before the
        // fetch starts.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> RemoteConfigHelper.logFetchResult(task));
    }
    //end region
}

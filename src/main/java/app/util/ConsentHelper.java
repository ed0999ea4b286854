/*
 * Runs the User Messaging Platform consent flow for one activity when ads may be shown.
 * requestConsent checks shouldRequestConsent, then asks UMP to refresh the consent info. On
 * success it loads and shows the form if one is required. After the form closes, the caller's
 * callback runs only if ads may now be requested. consentInfo is set in requestConsent and read in
 * the form callback, so that callback relies on requestConsent running first.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.preferences.PlayerPreferences;

/**
 * @Desc show consent message eu
 */
public class ConsentHelper {

    private Activity activity;

    public ConsentHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean requested = false;
    private ConsentInformation consentInfo;

    /**
     * Three gates apply: ads are allowed, six hours have passed since first open, and the remote
     * flag is set. For example, a first open 5 hours ago returns false, while 7 hours ago goes on
     * to the flag.
     */
    private boolean shouldRequestConsent() {
        if (!AdManager.canShowAds(activity)) return false;

        long elapsedSinceInstall =
                System.currentTimeMillis() - PlayerPreferences.getFirstOpenTime(activity);

        // at least 6 hours since first open
        if (elapsedSinceInstall < 6 * 60 * 60 * 1000L) return false;

        return RemoteConfigHelper.isConsentEnabled(activity);
    }

    private void onConsentFormResult(Runnable callbackAfterConsent, FormError formError) {
        if (formError != null) {
            Log.d("ConsentMsgEUHelper",
                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        // The callback is skipped when ads still cannot be requested, including after a form
        // error.
        if (callbackAfterConsent != null && consentInfo.canRequestAds()) {
            callbackAfterConsent.run();
        }
    }

    private static void logFormError(FormError formError) {
        Log.d("ConsentMsgEUHelper",
                String.format(
                        "%s: %s",
                        formError.getErrorCode(),
                        formError.getMessage()));
    }

    public void requestConsent(Runnable callbackAfterConsent) {
        if (!shouldRequestConsent()) return;

        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInfo = UserMessagingPlatform.getConsentInformation(activity);

            // A failed update is only logged, and the callback never runs in that case.
            consentInfo.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> showConsentFormIfRequired(callbackAfterConsent),
                    formError -> logFormError(formError)
            );

            requested = true;

        } catch (Exception e) {
            // Setup exceptions are logged and reported rather than thrown to the caller.
            Log.d("ConsentMsgEUHelper", "show consent msg eu fail", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showConsentFormIfRequired(final Runnable callbackAfterConsent) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> onConsentFormResult(callbackAfterConsent, formError)
        );
    }
}

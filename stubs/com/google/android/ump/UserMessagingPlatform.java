// Stand-in for Google's User Messaging Platform com.google.android.ump.UserMessagingPlatform (not
// served by Maven Central): consent is never required, so no form is ever shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point of the consent SDK. Consent information updates at once to "not required", and the
 * form is then never needed.
 */
public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation() {
                private boolean notRequired;

                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                     OnConsentInfoUpdateSuccessListener successListener,
                                                     OnConsentInfoUpdateFailureListener failureListener) {
                    notRequired = true;
                    successListener.onConsentInfoUpdateSuccess();
                }

                @Override
                public boolean canRequestAds() {
                    return notRequired;
                }
            };
        }
        return consentInformation;
    }

    /** Consent is not required, so the form is dismissed at once without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}

// Stand-in for Google's User Messaging Platform com.google.android.ump.ConsentForm (not served by
// Maven Central).
package com.google.android.ump;

/**
 * The consent form.
 */
public interface ConsentForm {

    /** Told when the form is dismissed, with the error if one happened (else null). */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

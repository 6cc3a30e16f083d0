// Stand-in for the Google User Messaging Platform SDK (not the real SDK).
// Only the dismissal listener.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

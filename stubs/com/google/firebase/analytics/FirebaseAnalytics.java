// Stand-in for Firebase Analytics (not the real SDK): events and their parameters go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name);
        if (params != null) {
            for (String key : params.keySet()) Log.i(TAG, "  " + key + " = " + params.get(key));
        }
    }
}

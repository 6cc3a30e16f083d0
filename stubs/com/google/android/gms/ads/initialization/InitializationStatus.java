// Stand-in for the Google Mobile Ads SDK (not the real SDK).
// What MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus(ready)";
    }
}

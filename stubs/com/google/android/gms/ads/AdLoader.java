// Stand-in for the Google Mobile Ads SDK (not the real SDK).
// Loads a native ad whose assets are plain text made from the ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /**
     * The request and the Builder's context go unused and nothing is fetched. The ad arrives on
     * the next main-looper turn, whereas the real SDK loads it over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "Ad unit id is blank", "com.google.android.gms.ads"));
                }
            } else if (nativeAdListener != null) {
                Drawable drawable = new ColorDrawable(0xFF1E88E5);
                NativeAd.Image icon = new NativeAd.Image() {
                    @Override
                    public Drawable getDrawable() {
                        return drawable;
                    }
                };
                nativeAdListener.onNativeAdLoaded(new NativeAd("Ad " + adUnitId,
                        "Native ad from " + adUnitId, "Install", icon, 4.0));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

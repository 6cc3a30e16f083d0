/*
 * Shows the application-held NativeAd on a NativeAdView with headline, body, icon and
 * call-to-action, plus a close button that counts down 5 seconds. Orientation is read from the
 * intent's "orientation" extra. Back presses and the close button finish the activity only after
 * the countdown.
 */
package com.dalrotix.lib.ui.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.dalrotix.lib.BaseApplication
import com.dalrotix.lib.databinding.ActivityNativeAdBinding
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Full-screen native interstitial for the NativeAd held by BaseApplication. Finishes at once when
 * there is none.
 */
class NativeAdActivity : MyAdActivity() {

    private val binding by lazy {
        ActivityNativeAdBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra means portrait; any other value than ORIENTATION_PORTRAIT, not only
        // landscape, maps to landscape.
        val desiredOrientation = intent.getIntExtra(
            "orientation",
            Configuration.ORIENTATION_PORTRAIT
        )
        requestedOrientation =
            if (desiredOrientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)

        val app = application as BaseApplication
        val ad: NativeAd? = app.nativeAd
        if (ad == null) {
            finish()
            return
        }
        // The lazy binding is first touched here, after the null check, so the layout is inflated
        // only when there is an ad to show.
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The callback is always enabled, so back presses during the countdown are
                    // consumed and do nothing.
                    if (binding.timerButton.isCloseEnabled()) {
                        finish()
                    }
                }
            }
        )

        binding.apply {
            tvHeadline.text = ad.headline
            tvBody.text = ad.body
            ivIcon.setImageDrawable(ad.icon?.drawable)
            btnCta.text = ad.callToAction

            // The text and image views are registered before setNativeAd, so the NativeAdView
            // treats them as the ad's assets.
            nativeAdView.headlineView = tvHeadline
            nativeAdView.bodyView = tvBody
            nativeAdView.iconView = ivIcon
            nativeAdView.callToActionView = btnCta
            nativeAdView.setNativeAd(ad)

            timerButton.setDuration(5)
            app.primaryColor?.let { timerButton.setCircleColor(it) }
            timerButton.setOnCloseClickListener {
                finish()
            }
        }
    }
}

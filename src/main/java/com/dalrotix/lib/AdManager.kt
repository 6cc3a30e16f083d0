/*
 * Sets up ads for one activity. init asks for the notification permission on Android 13 and later,
 * then fetches an ad placement model from a remote endpoint. If that fails it falls back to the
 * last cached response, and then to the default config. The chosen ad blocks go to per-format
 * helpers, but only after user consent is gathered and the Mobile Ads SDK is initialized. Helpers
 * sit in nullable fields until setup reaches them, so each show method invokes its callback
 * directly when its helper is missing, and app foreground, background and close events resume,
 * pause or destroy whichever helpers exist.
 */
package com.dalrotix.lib

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.extensions.formatJson
import com.dalrotix.lib.extensions.safe
import com.dalrotix.lib.helpers.AppOpenAdHelper
import com.dalrotix.lib.helpers.BannerAdHelper
import com.dalrotix.lib.helpers.BoxAdHelper
import com.dalrotix.lib.helpers.InterstitialAdHelper
import com.dalrotix.lib.helpers.MoreAppsAdHelper
import com.dalrotix.lib.helpers.RewardedAdHelper
import com.dalrotix.lib.helpers.RewardedInterstitialAdHelper
import com.dalrotix.lib.utils.AppLifecycleTracker
import com.dalrotix.lib.utils.GoogleMobileAdsConsentManager
import com.dalrotix.lib.utils.Log
import com.dalrotix.lib.utils.NetworkManager
import com.dalrotix.lib.utils.Utils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Objects

/**
 * deviceHashIds is passed to the consent manager and also set as the Mobile Ads test device IDs;
 * adListener receives the loaded banner view and the end-of-setup signal.
 */
class AdManager(
    private val activity: FragmentActivity,
    private val deviceHashIds: List<String>,
    private val defaultAdConfig: DefaultAdConfig,
    private val adListener: AdListener
) {
    /**
     * Preference key for the formatted JSON of the last AdModel response; fetchPreviousGameData
     * parses it back when the network request fails.
     */
    private val PREVIOUS_API_RESPONSE = "previousApiResponse"
    private var pref: SharedPreferences? = null
    /**
     * Set on the first initializeAds call so MobileAds.initialize is started at most once per
     * instance.
     */
    private var isMobileAdsInitialized = false
    /**
     * Set once consent gathering starts, so later gatherUserConsent calls, including ones from
     * network change events, return early.
     */
    private var isConsentRequested = false
    /**
     * Starts from defaultAdConfig and is overwritten by internetRequired from a fresh or cached
     * response; gatherUserConsent reads it, so the override must happen before setupHelpers.
     */
    private var isInternetRequired = false
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    private var networkManager: NetworkManager? = null
    private var bannerAdHelper: BannerAdHelper? = null
    private var boxAdHelper: BoxAdHelper? = null
    private var interstitialAdHelper: InterstitialAdHelper? = null
    /**
     * A second interstitial helper, separate from the main one, configured only from the
     * levelCompleteAd block.
     */
    private var levelCompleteAdHelper: InterstitialAdHelper? = null
    private var appOpenAdHelper: AppOpenAdHelper? = null
    private var rewardedAdHelper: RewardedAdHelper? = null
    private var rewardedInterstitialAdHelper: RewardedInterstitialAdHelper? = null
    private var moreAppsAdHelper: MoreAppsAdHelper? = null


    /**
     * onInitializationComplete fires at the end of setupHelpers, either from the app-open helper's
     * callback or directly when there are no app-open ads.
     */
    interface AdListener {
        fun onBannerAdLoaded(view: View)
        fun onInitializationComplete()
    }

    /**
     * If the activity is already finishing or destroyed, nothing is set up and every helper stays
     * null. registerForActivityResult has to be called before the activity reaches STARTED, so
     * this object must be built early in the activity's life. The interstitial, level-complete and
     * more-apps helpers are created here and get their data later through setAdData; the other
     * helpers are created only when their config arrives.
     */
    init {
        if (!activity.isFinishing && !activity.isDestroyed) {
            pref = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
            isInternetRequired = defaultAdConfig.internetRequired
            // The grant result is ignored: monetization starts whether the permission was granted
            // or denied.
            requestPermissionLauncher = activity.registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { _ ->
                initMonetization()
            }
            interstitialAdHelper = InterstitialAdHelper(activity)
            levelCompleteAdHelper = InterstitialAdHelper(activity)
            moreAppsAdHelper = MoreAppsAdHelper(activity)

            (activity.applicationContext as Application).registerActivityLifecycleCallbacks(
                AppLifecycleTracker(object : AppLifecycleTracker.AppLifecycleListener {
                    // The tracker is registered on the Application, so it sees lifecycle events
                    // from any activity; each helper call is skipped while that helper is still
                    // null.
                    override fun onAppForegrounded() {
                        Log.d("onAppForegrounded() called")
                        bannerAdHelper?.onResume()
                        boxAdHelper?.onResume()
                        appOpenAdHelper?.resume()
                    }

                    override fun onAppBackgrounded() {
                        Log.d("onAppBackgrounded() called")
                        bannerAdHelper?.onPause()
                        boxAdHelper?.onPause()
                    }

                    // Closing the app tears down every helper and the network listener through
                    // destroy.
                    override fun onAppClosed() {
                        Log.d("onAppClosed() called")
                        destroy()
                    }
                })
            )
        }
    }

    /**
     * Public entry point; nothing is fetched or initialized until the host calls this after
     * construction.
     */
    fun init() {
        Log.e("init() called")
        askNotificationPermission()
    }

    /**
     * Every branch reaches initMonetization exactly once: directly, or through the launcher
     * callback when a permission request is shown.
     */
    private fun askNotificationPermission() {
        Log.d("askNotificationPermission() called")
        activity.apply {
            if (isFinishing || isDestroyed) return
            // This is only necessary for API level >= 33 (TIRAMISU)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (defaultAdConfig.enablePushNotification) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        Log.d("askNotificationPermission() called with already granted permission")
                        initMonetization()
                    } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // When a rationale would be appropriate, no rationale or request is shown
                        // and setup continues without the permission.
                        Log.d("askNotificationPermission() called shouldShowRequestPermissionRationale")
                        initMonetization()
                    } else {
                        // Directly ask for the permission
                        requestPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                } else {
                    initMonetization()
                }
            } else {
                initMonetization()
            }
        }
    }


    private fun initMonetization() {
        Log.d("initMonetization() called")
        // Flow: the remote config supplies a base URL, placements are fetched for this package
        // name, and the result is handled on the UI thread. Any result that is not an AdModel goes
        // to the cache fallback.
        RemoteConfigManager { baseUrl ->
            val placementBaseURL = baseUrl ?: "https://ads.example/api/accounts/1/apps/"
            Log.e("BaseURL: $placementBaseURL")
            // An empty package name is sent if activity.safe yields null.
            val packageName = activity.safe?.packageName ?: ""
            GetPlacementHelper().getAdPlacements(
                placementBaseURL,
                packageName
            ) { response ->
                activity.safe?.runOnUiThread {
                    when (response) {
                        is AdModel -> {
                            // The same formatted string is both logged and cached; extra
                            // whitespace does not change how Gson parses it back.
                            val adModelString =
                                Gson().toJson(response, AdModel::class.java).formatJson(4)
                            Log.e("API Response: =\n${adModelString}")
                            // Color.parseColor accepts strings such as "#RRGGBB". The cast
                            // requires the app's Application class to be BaseApplication.
                            response.primaryColor?.let { color ->
                                val primaryColor = Color.parseColor(color)
                                (activity.application as BaseApplication).setPrimaryColor(primaryColor)
                            }
                            response.secondaryColor?.let{ color ->
                                val secondaryColor = Color.parseColor(color)
                                (activity.application as BaseApplication).setSecondaryColor(secondaryColor)
                            }
                            // The cache is written before the update check, so the response is
                            // kept even when the update dialog stops setup.
                            pref
                                ?.edit()
                                ?.putString(PREVIOUS_API_RESPONSE, adModelString)
                                ?.apply()
                            // Null entries are dropped and a missing list becomes empty, so the
                            // helpers always get a non-null list.
                            val listOfInhouseGames =
                                response.appDetails?.filterNotNull() ?: emptyList()
                            try {
                                activity.apply {
                                    if (!isFinishing && !isDestroyed) {
                                        packageManager.getPackageInfo(packageName, 0)?.let {
                                            // Example: the server sends appVersion 42 and the
                                            // installed long version code is 41, so the
                                            // non-cancelable update dialog is shown. The return
                                            // then leaves the whole UI-thread block, skipping the
                                            // internetRequired override, helper setup and
                                            // more-apps data, so no ads load and
                                            // onInitializationComplete is not called. A missing
                                            // appVersion counts as 0.
                                            if ((response.appVersion ?: 0) >
                                                PackageInfoCompat.getLongVersionCode(it)
                                            ) {
                                                showUpdateDialog()
                                                return@runOnUiThread
                                            }
                                        }
                                    }
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                            response.internetRequired?.let {
                                isInternetRequired = it
                            }
                            // The cache now holds this same response, so when allAds is null the
                            // fallback reads it back, finds allAds null again and ends at the
                            // default config.
                            response.allAds?.let { allAds ->
                                setupHelpers(
                                    allAds,
                                    listOfInhouseGames
                                )
                            } ?: run {
                                Log.e("AllAds in response is either null or blank.")
                                fetchPreviousGameData()
                            }
                            // More-apps data is set only when enabled is exactly true; null counts
                            // as off. This runs whichever allAds branch was taken.
                            response.moreApps?.takeIf { it.enabled == true }?.let {
                                moreAppsAdHelper?.setAdData(response)
                            }
                        }

                        else -> {
                            // This covers both a null response and any non-AdModel result such as
                            // an error object.
                            Log.e("Error getting response from API: ${response?.toString()}")
                            fetchPreviousGameData()
                        }
                    }

                }
            }
        }
    }

    /**
     * The cached internetRequired is applied first. If the cache has allAds, helpers are built and
     * the return, inside an inline apply, leaves this function. A missing cache,
     * unparseable-to-null data, or null allAds all fall through to the default config.
     */
    private fun fetchPreviousGameData() {
        Log.d("fetchPreviousGameData() called")
        val previousGameDataStr = pref?.getString(PREVIOUS_API_RESPONSE, null)
        val previousGameData = previousGameDataStr?.let {
            Gson().fromJson<AdModel>(it, object : TypeToken<AdModel>() {}.type)
        }
        previousGameData?.apply {
            this.internetRequired?.let {
                this@AdManager.isInternetRequired = it
            }
            allAds?.let {
                val listOfInhouseGames = appDetails?.filterNotNull() ?: emptyList()
                setupHelpers(it, listOfInhouseGames)
                return
            }
        }
        initWithDefaultConfig()
    }

    private fun initWithDefaultConfig() {
        Log.d("initWithDefaultConfig() called")
        val defaultAdConfigString = Gson().toJson(defaultAdConfig, DefaultAdConfig::class.java).formatJson(4)
        Log.e("Initializing with default config: $defaultAdConfigString")
        // The default config has no in-house games, and the last two AllAds constructor arguments
        // are left null.
        val allAds = AdModel.AllAds(
            defaultAdConfig.bannerAd,
            defaultAdConfig.interstitialAd,
            defaultAdConfig.levelCompletedAd,
            defaultAdConfig.boxAd,
            defaultAdConfig.rewardedAd,
            defaultAdConfig.rewardedInterstitialAd,
            defaultAdConfig.appOpenAd,
            null,
            null,
        )
        setupHelpers(allAds, emptyList())
    }

    private fun setupHelpers(
        allAds: AdModel.AllAds,
        listOfInhouseGames: List<AdModel.AppDetail>
    ) {
        Log.e("setupHelpers() called")
        activity.apply {
            if (isFinishing || isDestroyed) return
            // Helpers are built only when consent allows ad requests and the SDK has initialized.
            // If canRequestAdsFlag is false, no helper is created and the listener is not
            // notified.
            gatherUserConsent(this@apply) { canRequestAdsFlag ->
                Log.e("gatherUserConsent() finished with isConsentGiven: $canRequestAdsFlag")
                if (canRequestAdsFlag) {
                    initializeAds {
                        Log.e("initializeAds() finished")
                        activity.apply {
                            // Checked again because the SDK completion arrives later, and the
                            // activity may have finished in the meantime.
                            if (isFinishing || isDestroyed) return@initializeAds
                            allAds.bannerAd?.let {
                                bannerAdHelper =
                                    BannerAdHelper(
                                        this,
                                        it,
                                        listOfInhouseGames
                                    ) { adView ->
                                        adListener.onBannerAdLoaded(adView)
                                    }
                            }
                            allAds.boxAd?.let {
                                boxAdHelper =
                                    BoxAdHelper(
                                        this,
                                        it,
                                        listOfInhouseGames
                                    )
                            }
                            // These two helpers already exist, so they only receive data; if the
                            // config has no matching block, they get none.
                            allAds.interstitialAd?.let {
                                interstitialAdHelper?.setAdData(it, listOfInhouseGames)
                            }
                            allAds.levelCompleteAd?.let {
                                levelCompleteAdHelper?.setAdData(it, listOfInhouseGames)
                            }

                            // The app-open helper is created only for a non-empty ads list. For
                            // example, ads = [] notifies the listener at once. In either case the
                            // listener runs before the rewarded helpers below are assigned.
                            val appOpenAdList = allAds.appOpenAd?.ads
                            if (allAds.appOpenAd != null && appOpenAdList.isNullOrEmpty().not()) {
                                appOpenAdHelper = AppOpenAdHelper(this, allAds.appOpenAd) {
                                    adListener.onInitializationComplete()
                                }
                            } else {
                                adListener.onInitializationComplete()
                            }
                            allAds.rewardAd?.let {
                                rewardedAdHelper =
                                    RewardedAdHelper(
                                        this,
                                        it
                                    )
                            }
                            allAds.rewardInterstitial?.let {
                                rewardedInterstitialAdHelper =
                                    RewardedInterstitialAdHelper(
                                        this,
                                        it
                                    )
                            }
                        }
                    }
                }
            }

        }
    }


    private fun gatherUserConsent(
        activity: FragmentActivity,
        callback: (canRequestAdsFlag: Boolean) -> Unit
    ) {
        Log.e("gatherUserConsent() called")
        // The NetworkManager is created once, and its listener re-enters this method whenever
        // internet returns. Example: internet is required and the device is offline, so the
        // callback gets false and nothing is built. Later the device goes online,
        // isConsentRequested is still false, and consent is gathered with the same callback that
        // was captured here.
        if (networkManager == null) {
            networkManager = NetworkManager(
                activity,
                isInternetRequired
            )
            networkManager?.listenNetworkChange(object :
                NetworkManager.NetworkChangeListener {
                override fun onNetworkChanged(isInternetAvailable: Boolean) {
                    if (isInternetAvailable) {
                        gatherUserConsent(activity, callback)
                    }
                }
            })
        }
        if (isConsentRequested) return
        // Consent is gathered when online, or offline when internet is not required.
        if (networkManager?.isInternetAvailable() == true || isInternetRequired.not()) {
            isConsentRequested = true
            // Gather consent.
            val googleConsentManager =
                GoogleMobileAdsConsentManager.getInstance(activity, deviceHashIds)
            // The completion argument is ignored; the callback gets the manager's canRequestAds
            // value instead.
            googleConsentManager.gatherConsent(
                activity,
                GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener { _ ->
                    // Kick off ads via listener.
                    callback(googleConsentManager.canRequestAds)
                }
            )
        } else {
            callback(false)
        }
    }

    private fun initializeAds(callback: () -> Unit) {
        Log.e("initializeAds() called with: callback = $callback")
        // The flag is set before the thread starts, so a second call returns without running its
        // callback.
        if (isMobileAdsInitialized) {
            return
        }
        isMobileAdsInitialized = true
        activity.apply {
            if (isFinishing || isDestroyed) return
            // Initialize the Google Mobile Ads SDK on a background thread.
            Thread {
                // Initialization runs on a new thread. The callback runs from the SDK's completion
                // listener, and the test device configuration is applied after initialize is
                // called.
                MobileAds.initialize(this) { initializationStatus: InitializationStatus ->
                    Log.e("onCreate() initialize status: $initializationStatus")
                    callback()
                }
                // Set your test devices.
                MobileAds.setRequestConfiguration(
                    RequestConfiguration.Builder()
                        .setTestDeviceIds(deviceHashIds)
                        .build()
                )
            }.start()
        }
    }

    /**
     * All show methods follow one pattern: run on the UI thread, hide the banner while the ad
     * shows, then restore it and forward the result. With no helper, the callback fires at once
     * (box reports true, rewarded types report false). If activity.safe yields null, the callback
     * is never invoked.
     */
    fun showBoxDialog(callback: (Boolean) -> Unit) {
        activity.safe?.runOnUiThread {
            boxAdHelper?.run {
                hideBanner()
                showBoxDialog { dismissed ->
                    showBanner()
                    callback(dismissed)
                }
            } ?: run {
                callback(true)
            }
        }
    }

    /**
     * Returns null and does nothing while no banner helper exists.
     */
    fun hideBanner() = bannerAdHelper?.hideBanner()

    fun showBanner() = bannerAdHelper?.showBanner()

    fun showInterstitialAds(callback: () -> Unit) {
        activity.safe?.runOnUiThread {
            interstitialAdHelper?.run {
                hideBanner()
                showInterstitialAd {
                    showBanner()
                    callback()
                }
            } ?: run {
                callback()
            }
        }
    }

    fun showLevelCompleteAds(callback: () -> Unit) {
        activity.safe?.runOnUiThread {
            levelCompleteAdHelper?.run {
                hideBanner()
                showInterstitialAd {
                    showBanner()
                    callback()
                }
            } ?: run {
                callback()
            }
        }
    }

    fun showRewardedAds(rewardIdentifier: String, callback: (rewardIdentifier: String, earned: Boolean) -> Unit) {
        activity.safe?.runOnUiThread {
            rewardedAdHelper?.run {
                hideBanner()
                // The lambda's rewardIdentifier shadows the parameter, so the value forwarded is
                // the one the helper reports.
                showRewardedAd(rewardIdentifier) { rewardIdentifier, earned ->
                    showBanner()
                    callback(rewardIdentifier, earned)
                }
            } ?: run {
                callback(rewardIdentifier, false)
            }
        }
    }

    fun showRewardedInterstitialAds(rewardIdentifier: String, callback: (rewardIdentifier: String, earned: Boolean) -> Unit) {
        activity.safe?.runOnUiThread {
            rewardedInterstitialAdHelper?.run {
                hideBanner()
                showRewardedInterstitialAd(rewardIdentifier) { rewardIdentifier, earned ->
                    showBanner()
                    callback(rewardIdentifier, earned)
                }
            } ?: run {
                callback(rewardIdentifier, false)
            }
        }
    }

    fun showMoreApps() {
        Log.d("showMoreApps() called")
        activity.safe?.runOnUiThread {
            hideBanner()
            // Unlike the other show methods this takes no callback; the banner is shown again when
            // the more-apps helper signals completion.
            moreAppsAdHelper?.showMoreApps {
                showBanner()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its only action opens the store listing for this
     * package. Because the caller has already stopped setup, ads stay uninitialized while it is
     * shown.
     */
    private fun showUpdateDialog() {
        activity.apply {
            if (isFinishing || isDestroyed) return
            runOnUiThread {
                val inflater = LayoutInflater.from(this)
                val dialogView = inflater.inflate(R.layout.dialog_app_update, null)
                dialogView.findViewById<AppCompatImageView>(R.id.btnUpdate).setOnClickListener {
                    this.apply {
                        if (isFinishing || isDestroyed) return@setOnClickListener
                        Utils.openAppInPlayStore(
                            this,
                            packageName,
                            "",
                            ""
                        )
                    }
                }
                val dialog: AlertDialog = AlertDialog.Builder(
                    this,
                    androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
                )
                    .setView(dialogView)
                    .setCancelable(false)
                    .show()
                // A transparent window background lets the layout's own background appear instead
                // of the theme's.
                Objects.requireNonNull(dialog.window).setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    /**
     * Called from onAppClosed and available to the host. Null helpers are skipped, so it works
     * before setup; fields and flags are not reset, so this instance is not rebuilt afterwards.
     */
    fun destroy() {
        Log.d("destroy() called")
        bannerAdHelper?.onDestroy()
        boxAdHelper?.onDestroy()
        interstitialAdHelper?.onDestroy()
        levelCompleteAdHelper?.onDestroy()
        appOpenAdHelper?.onDestroy()
        rewardedAdHelper?.onDestroy()
        rewardedInterstitialAdHelper?.onDestroy()
        networkManager?.disconnect()
    }


}

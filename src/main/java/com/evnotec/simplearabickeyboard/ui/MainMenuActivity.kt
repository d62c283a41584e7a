/*
 * Main menu that sends the user to the system input-method settings, the system input-method
 * picker, and two in-app screens, while keeping shared-preference flags in step with this app's
 * keyboard status. A receiver registered in onCreate records whether this keyboard is the default
 * input method, and onResume records whether it is enabled and reloads the banner and interstitial
 * ads. The themes and settings buttons store their choice in buttonClicked and then either
 * navigate at once or show the loaded interstitial, in which case the ad callbacks navigate. The
 * "ad" extra read on entry and passed on exit carries whether an interstitial was shown.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.evnotec.simplearabickeyboard.Firebase.ConnectionDetector
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.utils.SharedPrefs

class MainMenuActivity : AppCompatActivity() {
    lateinit var iv_enableKeyboard: ImageView
    lateinit var iv_selectKeyboard: ImageView
    lateinit var iv_themesKeyboard: ImageView
    lateinit var iv_settingsKeyboard: ImageView

    var mReceiver: BroadcastReceiver? = null
    var connectionDetector: ConnectionDetector? = null
    /**
     * Starts from the incoming "ad" extra and, while true, makes the themes and settings buttons
     * skip the interstitial; the enable and select buttons clear it, so a later themes or settings
     * click may show an ad.
     */
    var adDisplayOnPreviousScreen = false
    /**
     * "1" means themes and "2" means settings; onAdDismissedFullScreenContent reads it to pick the
     * screen to open, and null opens nothing.
     */
    var buttonClicked: String? = null
    /**
     * Set true just before an interstitial is shown and back to false if showing fails, then
     * passed on as the "ad" extra.
     */
    var adDisplayed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)


        iv_enableKeyboard = findViewById<ImageView>(R.id.iv_enableKeyboard)
        iv_selectKeyboard = findViewById<ImageView>(R.id.iv_selectKeyboard)
        iv_themesKeyboard = findViewById<ImageView>(R.id.iv_themesKeyboard)
        iv_settingsKeyboard = findViewById<ImageView>(R.id.iv_settingsKeyboard)


        // The completion listener is empty, so the ad loads started in onResume do not wait for
        // initialization.
        MobileAds.initialize(this) {}
        connectionDetector = ConnectionDetector(this)
        adDisplayOnPreviousScreen = intent.getBooleanExtra("ad", false)

        iv_enableKeyboard.setOnClickListener {
            adDisplayOnPreviousScreen = false
            val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        iv_selectKeyboard.setOnClickListener {
            adDisplayOnPreviousScreen = false
            val imeManager =
                applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A choice made in this system picker raises ACTION_INPUT_METHOD_CHANGED, which the
            // receiver below handles.
            imeManager.showInputMethodPicker()
        }

        // Listens for changes of the selected input method and stores whether this keyboard
        // is the default one.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // When not default, both the enabled and finished flags are cleared; when default,
                // only enabled is set to true and finished is left as it was.
                if (!isThisKeyboardSetAsDefaultIME(context)) {
                    Log.e("not set", "1")
                    SharedPrefs.setEnabled(this@MainMenuActivity, false)
                    SharedPrefs.setFinished(this@MainMenuActivity, false)
                } else {
                    Log.e("not set", "0")
                    SharedPrefs.setEnabled(this@MainMenuActivity, true)
                }
            }
        }

        val filter = IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED)
        // Registered here and unregistered in onDestroy, so the receiver listens for the
        // activity's whole lifetime, not just while it is visible.
        registerReceiver(mReceiver, filter)

        iv_themesKeyboard.setOnClickListener {
            buttonClicked = "1"
            // Example: arriving with "ad" true, a themes click opens ThemesActivity straight away
            // with "ad" set to adDisplayed, which is false unless an interstitial was shown
            // earlier in this activity.
            if (adDisplayOnPreviousScreen) {
                val intent = Intent(this, ThemesActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            } else if (mInterstitialAd != null) {
                // Navigation does not happen here. It happens in onAdDismissedFullScreenContent
                // once the user closes the ad, or in onAdFailedToShowFullScreenContent.
                adDisplayed = true
                mInterstitialAd!!.show(this)
            } else {
                val intent = Intent(this, ThemesActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            }
        }
        // Same three branches as the themes button, with "2" so that the ad callbacks open
        // SettingsActivity instead.
        iv_settingsKeyboard.setOnClickListener {
            buttonClicked = "2"
            if (adDisplayOnPreviousScreen) {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            } else if (mInterstitialAd != null) {
                adDisplayed = true
                mInterstitialAd!!.show(this)
            } else {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            }
        }
    }

    /**
     * DEFAULT_INPUT_METHOD holds the default keyboard as a flattened component name, which the
     * overload below parses and compares with this app's package.
     */
    fun isThisKeyboardSetAsDefaultIME(context: Context): Boolean {
        val defaultKeyboard: String? = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        )
        val appPackageName = context.packageName
        return isThisKeyboardSetAsDefaultIME(defaultKeyboard, appPackageName)
    }

    /**
     * Only the package part of the component is compared, so any input method service from this
     * package counts; a null or empty value returns false before any parsing.
     */
    fun isThisKeyboardSetAsDefaultIME(defaultIME: String?, myPackageName: String): Boolean {
        if (TextUtils.isEmpty(defaultIME)) {
            return false
        }
        val defaultIMEComponent: ComponentName =
            ComponentName.unflattenFromString(defaultIME!!)!!
        return defaultIMEComponent.getPackageName().equals(myPackageName)
    }

    /**
     * The null check with the reset below keeps the receiver from being unregistered twice.
     */
    override fun onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
            mReceiver = null
        }
        super.onDestroy()
    }

    /**
     * Both ads are rebuilt on every resume, so returning from another screen replaces the banner
     * and starts a fresh interstitial load.
     */
    override fun onResume() {
        showAdmobBanner()
        loadAdmobInterstitialAd()
        super.onResume()
        // Enabled in the system list sets selected; otherwise both finished and selected are
        // cleared.
        if (checkEnabledOrNot()) {
            SharedPrefs.setSelected(this, true)
        } else {
            SharedPrefs.setFinished(this, false)
            SharedPrefs.setSelected(this, false)
        }
    }

    /**
     * Scans every enabled input method for one from this package; several matches still give true,
     * and an empty list gives false.
     */
    fun checkEnabledOrNot(): Boolean {
        val imeManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var isEnabled = false
        for (imeInfo in imeManager.enabledInputMethodList) {
            if (imeInfo.packageName == packageName) {
                isEnabled = true
            }
        }
        return isEnabled
    }

    /**
     * Tag for the ad callback logs.
     */
    var TAG: String = "MainMenuActivity"

    /** The admob ad view.  */
    var adView: AdView? = null

    /** The container holding the banner ad.  */
    var adContainerView: FrameLayout? = null


    /** The loaded interstitial ad, if any.  */
    var mInterstitialAd: InterstitialAd? = null


    private fun showAdmobBanner() {
        // The container is looked up again on each call, since this runs from onResume.
        adContainerView = findViewById(R.id.adView)

        // Create the admob adView and add it to the view hierarchy, in place of an earlier one.
        adView?.destroy()
        // The previous AdView is destroyed and detached before a new one is added, so repeated
        // resumes leave a single banner in the container.
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        adView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        // Runs after the view is attached, so the adaptive size below is set on the view that is
        // shown.
        loadBanner()
    }


    /**
     * Loading is asynchronous and mInterstitialAd changes only in the callbacks, so an unused ad
     * from an earlier load stays available until this load finishes or fails.
     */
    private fun loadAdmobInterstitialAd() {
        InterstitialAd.load(
            this, getString(R.string.interstitial),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Each newly loaded ad gets its own full-screen callback, which is where
                    // navigation happens after a click showed the ad.
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        mInterstitialAd!!.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.e(TAG, "Ad was clicked.")
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.e(TAG, "Ad dismissed fullscreen content.")
                                    // Cleared so the same ad is not shown again; until the next
                                    // onResume load, clicks navigate directly.
                                    mInterstitialAd = null
                                    // buttonClicked, set by the click that showed the ad, picks
                                    // the destination.
                                    if (buttonClicked == "1") {
                                        val intent =
                                            Intent(this@MainMenuActivity, ThemesActivity::class.java)
                                        intent.putExtra("ad", adDisplayed)
                                        startActivity(intent)
                                    } else if (buttonClicked == "2") {
                                        val intent = Intent(
                                            this@MainMenuActivity,
                                            SettingsActivity::class.java
                                        )
                                        intent.putExtra("ad", adDisplayed)
                                        startActivity(intent)
                                    }
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    // Called when ad fails to show.
                                    Log.e(TAG, "Ad failed to show fullscreen content.")
                                    // No ad was shown, so the clicked screen opens at once and
                                    // may show its own ad.
                                    mInterstitialAd = null
                                    // Resets the flag, then reuses the dismissal path so the
                                    // clicked screen still opens.
                                    adDisplayed = false
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.e(TAG, "Ad recorded an impression.")
                                }

                                override fun onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.e(TAG, "Ad showed fullscreen content.")
                                }
                            }
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, loadAdError.toString())
                    // With no ad loaded, the themes and settings buttons take their
                    // direct-navigation branch.
                    mInterstitialAd = null
                }
            })
    }


    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        // The size must be set on the AdView before loadAd is called.
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }

    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Converts the screen width from pixels to dp; for example, 1080 px at density 2.625
            // gives 411.4, truncated to 411.
            val adWidth = (outMetrics.widthPixels / density).toInt()
            // Requests an anchored adaptive banner sized for that width in the current
            // orientation.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}

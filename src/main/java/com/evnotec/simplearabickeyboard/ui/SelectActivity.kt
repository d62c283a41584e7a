/*
 * Guides the user to turn on this app's input method and shows ads along the way. Each resume
 * rebuilds the bottom banner, starts loading a new interstitial, and checks the system's enabled
 * input methods. Once this package is listed there, the selected flag is saved, EnableActivity is
 * opened and this screen finishes. The help button first shows a loaded interstitial unless the
 * incoming "ad" extra says otherwise, and the ad's dismiss or failure callback then opens
 * HelpActivity. Every hand-off passes adDisplayed on as the "ad" extra.
 */
package com.evnotec.simplearabickeyboard.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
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

class SelectActivity : AppCompatActivity() {

    lateinit var iv_help: ImageView
    lateinit var iv_select: ImageView
    /**
     * Set only when this screen shows an interstitial, and reset if showing fails; it is passed to
     * HelpActivity and EnableActivity as the "ad" extra.
     */
    var adDisplayed = false
    /**
     * Read from the incoming "ad" extra; while true, help opens directly without an interstitial.
     * It is cleared once the user opens the input method settings, so later help taps may show an
     * ad.
     */
    var adDisplayOnPreviousScreen = false
    var adContainerView: FrameLayout? = null
    var adView: AdView? = null

    var connectionDetector: ConnectionDetector? = null

    /**
     * Holds a loaded interstitial until it is dismissed or fails to show; while null, help opens
     * straight away.
     */
    private var mInterstitialAd: InterstitialAd? = null

    private val TAG = "SelectActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select)

        iv_help = findViewById(R.id.iv_help)
        iv_select = findViewById(R.id.iv_select)

        MobileAds.initialize(this) { }

        connectionDetector = ConnectionDetector(this)



        adDisplayOnPreviousScreen = intent.getBooleanExtra("ad", false)

        iv_help.setOnClickListener {

            if (!adDisplayOnPreviousScreen) {
                // A tap that comes before the asynchronous load finishes, or after the ad was used
                // up or failed to load, takes the else branch and opens help at once.
                if (mInterstitialAd != null) {
                    // Sent on as the "ad" extra so HelpActivity is told an interstitial was
                    // already shown; a failure to show clears it.
                    adDisplayed = true
                    mInterstitialAd!!.show(this)
                } else {
                    val i = Intent(this, HelpActivity::class.java)
                    i.putExtra("ad", adDisplayed)
                    startActivity(i)
                }
            } else {
                val i = Intent(this, HelpActivity::class.java)
                i.putExtra("ad", adDisplayed)
                startActivity(i)

            }
        }

        iv_select.setOnClickListener() {

            adDisplayOnPreviousScreen = false
            val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
            // The system input method settings open in a new task; coming back triggers onResume,
            // which repeats the enabled check.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }


    }

    /**
     * Banner and interstitial are requested before the enabled check, so they are requested even
     * on the resume that finishes toward EnableActivity. Each resume starts a new interstitial
     * load, which replaces mInterstitialAd when it arrives.
     */
    override fun onResume() {
        showAdmobBanner()
        loadAdmobInterstitialAd()
        super.onResume()

        if (checkEnabledOrNot()) {
            SharedPrefs.setSelected(this, true)
            val intent = Intent(this, EnableActivity::class.java)
            intent.putExtra("ad", adDisplayed)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Scans the enabled input method list and returns true if any entry belongs to this app's
     * package; an empty list gives false. The loop keeps going after a match, but the result is
     * the same.
     */
    fun checkEnabledOrNot(): Boolean {
        var enabled = false

        val imeManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val enabledIME = imeManager.enabledInputMethodList
        for (aIME in enabledIME) {
            if (aIME.packageName == packageName) {
                enabled = true
            }
        }
        return enabled
    }


    @SuppressLint("MissingPermission")
    private fun showAdmobBanner() {
        adContainerView = findViewById<FrameLayout>(R.id.adView)
        // The banner of an earlier resume is freed and taken out before its replacement goes in.
        adView?.destroy()
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        adView!!.setAdUnitId(getString(R.string.banner))
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE

        loadBanner()
    }

    private fun loadAdmobInterstitialAd() {

        // mInterstitialAd is only set inside onAdLoaded, and the full-screen callback is attached
        // there so that dismissing or failing the ad leads on to HelpActivity.
        InterstitialAd.load(
            this,
            getString(R.string.interstitial),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.e(TAG, "Ad dismissed fullscreen content.")
                                mInterstitialAd = null

                                // Help opens only once the ad is dismissed, or at once when the
                                // ad fails to show.
                                val i = Intent(this@SelectActivity, HelpActivity::class.java)
                                i.putExtra("ad", adDisplayed)
                                startActivity(i)

                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.e(TAG, "Ad failed to show fullscreen content.")
                                mInterstitialAd = null
                                adDisplayed = false
                                // Reuses the dismiss path so a failed show still opens
                                // HelpActivity, now with adDisplayed false.
                                onAdDismissedFullScreenContent()
                            }

                            override fun onAdImpression() {
                                Log.e(TAG, "Ad recorded an impression.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.e(TAG, "Ad showed fullscreen content.")
                            }

                            override fun onAdClicked() {
                                Log.e(TAG, "Ad was clicked.")
                            }
                        }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, loadAdError.toString())
                    // After a failed load, help taps fall back to opening HelpActivity directly
                    // until a later resume loads another ad.
                    mInterstitialAd = null

                }
            })

    }

    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }


    /**
     * Converts the display width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density

            val adWidth = (widthPixels / density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


}

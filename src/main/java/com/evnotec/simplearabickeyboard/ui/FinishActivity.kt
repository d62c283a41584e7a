/*
 * Runs a screen with a help button and a finish button. It also shows an adaptive banner and an
 * interstitial ad, and both are reloaded on every resume. A click records which button was
 * pressed, then either navigates at once or shows the loaded interstitial and leaves navigation to
 * the ad's dismiss callback, which reads that record. The interstitial is skipped when the
 * starting screen passed the "ad" extra as true, and each navigation forwards adDisplayed under
 * the same key. Finishing sets the finished and pop-up flags in SharedPrefs, opens the main menu
 * and closes this screen, while help leaves it on the back stack.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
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

class FinishActivity : AppCompatActivity() {

    var TAG = "FinishActivity"
    var connectionDetector: ConnectionDetector? = null

    lateinit var iv_help: ImageView
    lateinit var iv_finish: ImageView

    var adView: AdView? = null
    var adContainerView: FrameLayout? = null

    /**
     * Read from the incoming "ad" extra, false when absent; while true, neither click shows the
     * interstitial.
     */
    var adDisplayOnPreviousScreen: Boolean = false
    /**
     * Becomes true just before the interstitial is shown and false again if it fails to show; it
     * is forwarded as the "ad" extra so the next screen can tell an ad was just shown here.
     */
    var adDisplayed: Boolean = false

    /**
     * Either "help" or "finish", set before any ad is shown; the dismiss callback treats every
     * value other than "help" as finish.
     */
    var buttonClicked: String? = null
    /**
     * Non-null only between a successful load and the next dismissal, show failure or failed load;
     * whether it is null decides if a click shows an ad first.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish)
        iv_help = findViewById(R.id.iv_help)
        iv_finish = findViewById(R.id.iv_finish)

        MobileAds.initialize(this) {}
        connectionDetector = ConnectionDetector(this)
        adDisplayOnPreviousScreen = intent.getBooleanExtra("ad", false)
        // Branch order matters: a previous screen's ad takes priority over a loaded interstitial,
        // so with the extra true and an ad loaded, help opens directly and nothing is shown.
        iv_help.setOnClickListener {
            buttonClicked = "help"
            if (adDisplayOnPreviousScreen) {
                val intent = Intent(this, HelpActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            } else if (mInterstitialAd != null) {
                adDisplayed = true
                mInterstitialAd!!.show(this)
            } else {
                val intent = Intent(this, HelpActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
            }
        }

        iv_finish.setOnClickListener {
            buttonClicked = "finish"
            if (adDisplayOnPreviousScreen) {
                // The flags are stored before the main menu starts, and finish() removes this
                // screen so going back from the menu does not return here.
                SharedPrefs.setFinished(this, true)
                SharedPrefs.setPopUp(this, true)
                val intent = Intent(this, MainMenuActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
                finish()
            } else if (mInterstitialAd != null) {
                adDisplayed = true
                mInterstitialAd!!.show(this)
            } else {
                SharedPrefs.setFinished(this, true)
                SharedPrefs.setPopUp(this, true)
                val intent = Intent(this, MainMenuActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Runs on first start and again on return from help, so each resume rebuilds the banner and
     * starts a fresh interstitial load whose result replaces mInterstitialAd when it arrives.
     */
    override fun onResume() {
        showAdmobBanner()
        loadAdmobInterstitialAd()
        super.onResume()
    }

    private fun showAdmobBanner() {
        adContainerView = findViewById<FrameLayout>(R.id.adView)
        // The banner of an earlier resume is freed and taken out before its replacement goes in.
        adView?.destroy()
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        adView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        loadBanner()
    }

    private fun loadAdmobInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        // Loading is asynchronous: a click before either callback runs sees whatever
        // mInterstitialAd held before, which is null on the first resume.
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, loadAdError.toString())
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                if (mInterstitialAd != null) {
                    // The callback is attached here, the only place the field becomes non-null, so
                    // every ad a click shows carries this callback.
                    mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        // After the interstitial closes, this carries out the navigation the click
                        // put off: "help" opens help, and "finish" goes to the main menu and ends
                        // this screen.
                        override fun onAdDismissedFullScreenContent() {
                            Log.e(TAG, "Ad dismissed fullscreen content.")
                            // Cleared so the same ad is not shown twice; the next resume loads
                            // another.
                            mInterstitialAd = null
                            if (buttonClicked == "help"){
                                val intent = Intent(this@FinishActivity, HelpActivity::class.java)
                                intent.putExtra("ad", adDisplayed)
                                startActivity(intent)
                            } else {
                                SharedPrefs.setFinished(this@FinishActivity, true)
                                SharedPrefs.setPopUp(this@FinishActivity, true)
                                val intent = Intent(this@FinishActivity, MainMenuActivity::class.java)
                                intent.putExtra("ad", adDisplayed)
                                startActivity(intent)
                                finish()
                            }
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.e(TAG, "Ad failed to show fullscreen content.")
                            // No ad was shown, so the click's navigation runs at once and the
                            // next screen may show its own.
                            mInterstitialAd = null
                            adDisplayed = false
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
            }
        })
    }

    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        // The size has to be set before loadAd, and it is computed fresh on each call.
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }

    /**
     * Converts the display width from pixels to density-independent units, truncating, and asks
     * for an anchored adaptive banner of that width in the current orientation; for example, 1080
     * px at density 2.75 gives 392.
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

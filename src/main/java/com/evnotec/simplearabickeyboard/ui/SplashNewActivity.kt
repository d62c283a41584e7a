/*
 * Shows a splash screen that starts loading a full-screen interstitial ad in onCreate and, once
 * resumed, waits before either showing that ad or filling a progress bar and waiting again, then
 * opens SplashActivity with an "ad" extra. The load callback stores the ad in mInterstitialAd, and
 * the delayed runnables read it to choose between showing and navigating. Once an ad is shown, its
 * full-screen callback does the navigation when it closes or fails. Without an internet
 * connection, no ad is awaited and the screen moves on after 4000 ms.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.moos.library.HorizontalProgressView
import com.evnotec.simplearabickeyboard.Firebase.ConnectionDetector
import com.evnotec.simplearabickeyboard.R

class SplashNewActivity : AppCompatActivity() {
    /**
     * Sent as the "ad" extra; it turns true only just before show() is called.
     */
    var adDisplayed = false
    /**
     * Null until a load succeeds, and set back to null after a load failure, a dismissal or a
     * failed show, so a given ad is shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    var horizontalProgressView: HorizontalProgressView? = null
    var TAG = "SplashNewActivity"
    /**
     * Serves as the first wait, the progress animation length and the second wait; with internet
     * but no ad ready, the user waits 7000 + 7000 = 14000 ms before SplashActivity opens.
     */
    private val SPLASH_DISPLAY_LENGTH = 7000
    var connectionDetector: ConnectionDetector? = null
    // Holds the waits that onResume posts, so that onPause can drop them.
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The progress bar is only configured here, from 0 to 100; its animation starts in onResume,
     * and only when no ad is ready after the first wait.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_new)
        horizontalProgressView = findViewById(R.id.progressView_horizontal)
        horizontalProgressView!!.setStartProgress(0f)
        horizontalProgressView!!.setEndProgress(100f)
        connectionDetector = ConnectionDetector(this)
        MobileAds.initialize(this)
        val adRequest = AdRequest.Builder().build()
        // Loading runs in the background, and its result may arrive before or after onResume's
        // first wait ends; the runnables simply see whatever mInterstitialAd holds at that moment.
        InterstitialAd.load(
            this, getString(R.string.interstitial), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    Log.e(TAG, "onAdLoaded")
                    // The callback is attached on load, before any show(), so that closing the ad
                    // is what moves the user to SplashActivity.
                    mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdClicked() {
                                // Called when a click is recorded for an ad.
                                super.onAdClicked()
                                Log.e(TAG, "Ad was clicked.")
                            }

                            override fun onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                super.onAdDismissedFullScreenContent()
                                Log.e(TAG, "Ad dismissed fullscreen content.")
                                mInterstitialAd = null
                                val intent = Intent(
                                    this@SplashNewActivity,
                                    SplashActivity::class.java
                                )
                                // adDisplayed is true here after a shown ad, since it is set
                                // just before show(), and false after a failure to show.
                                intent.putExtra("ad", adDisplayed)
                                startActivity(intent)
                                finish()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when ad fails to show.
                                super.onAdFailedToShowFullScreenContent(adError)
                                Log.e(TAG, "Ad failed to show fullscreen content.")
                                mInterstitialAd = null
                                // No ad was shown: the splash moves on as after a dismissal, and
                                // the next screen may show its own ad.
                                adDisplayed = false
                                // Reuses the dismissal path, so a failed show still navigates, now
                                // with adDisplayed false.
                                onAdDismissedFullScreenContent()
                            }

                            override fun onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression()
                                Log.e(TAG, "Ad recorded an impression.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                super.onAdShowedFullScreenContent()
                                Log.e(TAG, "Ad showed fullscreen content.")
                            }

                        }
                }

                // No retry is made; the waits in onResume then find null and navigate once their
                // timers run out.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.e(TAG, loadAdError.toString())
                    mInterstitialAd = null
                }
            })
    }


    override fun onResume() {
        super.onResume()
        // Every resume posts the waits afresh; onPause removes those still pending.
        if (connectionDetector!!.isInternetAvailable) {
            // First decision point, 7000 ms after resume: show a ready ad or start the second,
            // animated wait.
            handler.postDelayed({
                if (mInterstitialAd != null) {
                    // After show, navigation happens only in the ad's callbacks, not here.
                    adDisplayed = true
                    mInterstitialAd?.show(this@SplashNewActivity)
                } else {
                    // The bar is shown and animated over the same 7000 ms as the second wait, so
                    // it reaches 100 as navigation happens.
                    horizontalProgressView!!.visibility = View.VISIBLE
                    horizontalProgressView!!.setProgressDuration(SPLASH_DISPLAY_LENGTH)
                    horizontalProgressView!!.startProgressAnimation()

                    val r = Runnable {
                        // An ad that loaded during the second wait still gets shown; otherwise the
                        // app navigates with adDisplayed still false.
                        if (mInterstitialAd != null) {
                            adDisplayed = true
                            mInterstitialAd?.show(this@SplashNewActivity)
                        } else {
                            val intent =
                                Intent(this@SplashNewActivity, SplashActivity::class.java)
                            intent.putExtra("ad", adDisplayed)
                            startActivity(intent)
                            finish()
                        }
                    }
                    handler.postDelayed(r, SPLASH_DISPLAY_LENGTH.toLong())
                }
            }, SPLASH_DISPLAY_LENGTH.toLong())
        } else {
            // Offline path: no ad is checked or shown, and adDisplayed stays false unless an
            // earlier show set it.
            handler.postDelayed({
                val intent = Intent(this@SplashNewActivity, SplashActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)
                finish()
            }, 4000)

        }
    }

    override fun onPause() {
        // Since every pending wait is dropped, a pause restarts the whole count on resume; for
        // example, leaving at 6 s and returning means a fresh 7000 ms first wait.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }
}

/*
 * Shows a help screen with a back button and an adaptive banner. The banner view is rebuilt and
 * reloaded on every resume, and the back button returns to whichever screen started this one.
 */
package com.evnotec.simplearabickeyboard.ui

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.evnotec.simplearabickeyboard.Firebase.ConnectionDetector
import com.evnotec.simplearabickeyboard.R

class HelpActivity : AppCompatActivity() {

    var connectionDetector: ConnectionDetector? = null
    var back: Button? = null
    var adView: AdView? = null
    var adContainerView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        back = findViewById(R.id.bt_back)
        connectionDetector = ConnectionDetector(this)

        back!!.setOnClickListener {
            // Calls the inherited back handling directly, which closes this activity and resumes
            // the screen below it, such as FinishActivity, whose onResume then reloads its ads.
            super@HelpActivity.onBackPressed()
        }
    }

    /**
     * Banner setup runs before super.onResume, and again on every return to this screen.
     */
    override fun onResume() {
        showAdmobBanner()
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

    /**
     * The ad size must be assigned before loadAd; it is taken from adSize at the moment of
     * loading.
     */
    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }

    /**
     * Same width calculation as the finish screen: pixels divided by density, truncated. For
     * example, 720 px at density 2.0 gives 360 dp for the anchored adaptive banner.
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

package com.evnotec.simplearabickeyboard.ui

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.evnotec.simplearabickeyboard.R

/**
 * Screen for trying the keyboard: it forces the soft input open and shows an adaptive banner.
 */
class ThemeTestingActivity : AppCompatActivity() {

    var adContainerView: FrameLayout? = null

    var adView: AdView? = null
    var mEditText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_testing)
        showAdmobBanner()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this)
        mEditText = findViewById(R.id.editText)

    }


    override fun onResume() {
        // Runs after onCreate's call too. Each call replaces the AdView in the container.
        showAdmobBanner()
        super.onResume()
        showKeyboard(this);
    }

    fun showKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)

    }

    private fun showAdmobBanner() {
        adContainerView = findViewById(R.id.adView)

        // Create an AdView and set the ad unit ID.
        this.adView?.destroy()
        adContainerView!!.removeView(this.adView)
        val adView = AdView(this)
        this.adView = adView
        adView.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        loadBanner()
    }

    private fun loadBanner() {
        // Create an ad request to load an ad.
        val adRequest = AdRequest.Builder().build()
        // Set the adaptive ad size on the ad view. The size must be set before loadAd.
        adView!!.setAdSize(adSize)

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    private val adSize: AdSize
        private get() {
            // Determine the screen width to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Converts pixels to dp for the banner width. For example, 1080 px at density 2.625
            // gives 411 dp.
            val adWidth = (outMetrics.widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}

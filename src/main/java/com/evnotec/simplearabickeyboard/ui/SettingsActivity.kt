/*
 * Shows the settings screen: a row that opens ThemesActivity, a checkbox bound to the stored
 * pop-up preference, and a bottom banner ad. The checkbox starts from SharedPrefs and writes each
 * change back at once, and the banner is rebuilt on every resume.
 */
package com.evnotec.simplearabickeyboard.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.utils.SharedPrefs

class SettingsActivity : AppCompatActivity() {

    lateinit var rl_changeTheme: RelativeLayout
    lateinit var cb1: CheckBox
    var adContainerView: FrameLayout? = null
    var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        rl_changeTheme = findViewById(R.id.rl_changeTheme)
        cb1 = findViewById(R.id.cb1)

        // Set before the listener is attached, so loading the saved state does not write it back.
        // The !! throws if getPopUp returns null.
        cb1.isChecked = SharedPrefs.getPopUp(this)!!

        rl_changeTheme.setOnClickListener(){
            startActivity(Intent(this,ThemesActivity::class.java))
        }

        // Each toggle stores the new checked state directly, so the saved preference follows the
        // box.
        cb1.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->

            if (isChecked){
                SharedPrefs.setPopUp(this,true)
            }else{
                SharedPrefs.setPopUp(this,false)
            }
        }

    }

    /**
     * Called only from onResume, so every return to this screen replaces the banner with a new
     * request.
     */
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

    /**
     * Only the banner is set up here; this screen loads no interstitial.
     */
    override fun onResume() {
        showAdmobBanner()
        super.onResume()
    }

    /**
     * The size is set before loadAd and recomputed from the current display on each call.
     */
    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()

        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }


    /**
     * Uses the same pixel-to-dp width: for example, 720 px at density 2.0 gives 360 dp, and
     * fractions are truncated.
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

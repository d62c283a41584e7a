/*
 * Shows a screen of thirty theme buttons. Each tap opens a yes/no dialog, and a yes stores the
 * button's theme number under "themeId" in the default shared preferences, then opens
 * ThemeTestingActivity. onCreate binds the buttons and sets the preferences that the dialog later
 * relies on. Each onResume builds a fresh adaptive banner ad inside the adView container, sized to
 * the current screen width in density-independent pixels.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.evnotec.simplearabickeyboard.Firebase.ConnectionDetector
import com.evnotec.simplearabickeyboard.R

class ThemesActivity : AppCompatActivity() {
    /**
     * Buttons bt_1 to bt_18 pass theme ids equal to their own number, so bt_7 stores 7.
     */
    lateinit var bt_1: Button
    lateinit var bt_2: Button
    lateinit var bt_3: Button
    lateinit var bt_4: Button
    lateinit var bt_5: Button
    lateinit var bt_6: Button
    lateinit var bt_7: Button
    lateinit var bt_8: Button
    lateinit var bt_9: Button
    lateinit var bt_10: Button
    lateinit var bt_11: Button
    lateinit var bt_12: Button
    lateinit var bt_13: Button
    lateinit var bt_14: Button
    lateinit var bt_15: Button
    lateinit var bt_16: Button
    lateinit var bt_17: Button
    lateinit var bt_18: Button

    /**
     * Buttons land1 to land12 pass their number plus 18, covering ids 19 to 30, so land5 stores
     * 23.
     */
    lateinit var land1: Button
    lateinit var land2: Button
    lateinit var land3: Button
    lateinit var land4: Button
    lateinit var land5: Button
    lateinit var land6: Button
    lateinit var land7: Button
    lateinit var land8: Button
    lateinit var land9: Button
    lateinit var land10: Button
    lateinit var land11: Button
    lateinit var land12: Button

    /**
     * Null until the first onResume, then replaced by a new AdView on every resume.
     */
    var adView: AdView? = null
    var adContainerView: FrameLayout? = null
    var connectionDetector: ConnectionDetector? = null

    /**
     * Set in onCreate; the dialog's positive handler dereferences it with !!, so it must be
     * assigned before any listener can fire.
     */
    var mSharedPreferences: SharedPreferences? = null
    /**
     * Reassigned from mSharedPreferences on each confirmed choice rather than kept from an earlier
     * one.
     */
    var mEditor: SharedPreferences.Editor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes)
        // Initialises the ads SDK once per creation, before onResume first requests a banner.
        MobileAds.initialize(this)
        bt_1 = findViewById(R.id.bt_1)
        bt_2 = findViewById(R.id.bt_2)
        bt_3 = findViewById(R.id.bt_3)
        bt_4 = findViewById(R.id.bt_4)
        bt_5 = findViewById(R.id.bt_5)
        bt_6 = findViewById(R.id.bt_6)
        bt_7 = findViewById(R.id.bt_7)
        bt_8 = findViewById(R.id.bt_8)
        bt_9 = findViewById(R.id.bt_9)
        bt_10 = findViewById(R.id.bt_10)
        bt_11 = findViewById(R.id.bt_11)
        bt_12 = findViewById(R.id.bt_12)
        bt_13 = findViewById(R.id.bt_13)
        bt_14 = findViewById(R.id.bt_14)
        bt_15 = findViewById(R.id.bt_15)
        bt_16 = findViewById(R.id.bt_16)
        bt_17 = findViewById(R.id.bt_17)
        bt_18 = findViewById(R.id.bt_18)


        land1 = findViewById(R.id.land1)
        land2 = findViewById(R.id.land2)
        land3 = findViewById(R.id.land3)
        land4 = findViewById(R.id.land4)
        land5 = findViewById(R.id.land5)
        land6 = findViewById(R.id.land6)
        land7 = findViewById(R.id.land7)
        land8 = findViewById(R.id.land8)
        land9 = findViewById(R.id.land9)
        land10 = findViewById(R.id.land10)
        land11 = findViewById(R.id.land11)
        land12 = findViewById(R.id.land12)

        connectionDetector = ConnectionDetector(this)

        // hide keyboard initially
        try {
            // Right after setContentView no view may have focus yet, and then nothing is hidden.
            val view: View? = this.currentFocus
            if (view != null) {
                // The safe cast gives null instead of throwing.
                val imm: InputMethodManager? = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // Flag 0 asks for a plain hide with no extra conditions.
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (e: java.lang.Exception) {
            // Any failure here is only logged, so the screen still finishes setting up.
            Log.e("EXP", e.toString())
        }

        // Assigned before the listeners below, which read it only when a button is tapped.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        bt_1.setOnClickListener { askUserForConfirmation(1) }

        bt_2.setOnClickListener { askUserForConfirmation(2) }

        bt_3.setOnClickListener { askUserForConfirmation(3) }

        bt_4.setOnClickListener { askUserForConfirmation(4) }

        bt_5.setOnClickListener { askUserForConfirmation(5) }

        bt_6.setOnClickListener { askUserForConfirmation(6) }

        bt_7.setOnClickListener { askUserForConfirmation(7) }

        bt_8.setOnClickListener { askUserForConfirmation(8) }

        bt_9.setOnClickListener { askUserForConfirmation(9) }

        bt_10.setOnClickListener { askUserForConfirmation(10) }

        bt_11.setOnClickListener { askUserForConfirmation(11) }

        bt_12.setOnClickListener { askUserForConfirmation(12) }

        bt_13.setOnClickListener { askUserForConfirmation(13) }

        bt_14.setOnClickListener { askUserForConfirmation(14) }
        bt_15.setOnClickListener { askUserForConfirmation(15) }
        bt_16.setOnClickListener { askUserForConfirmation(16) }
        bt_17.setOnClickListener { askUserForConfirmation(17) }
        bt_18.setOnClickListener { askUserForConfirmation(18) }

        // The landscape ids continue after the last bt_ id, which is 18.
        land1.setOnClickListener { askUserForConfirmation(19) }
        land2.setOnClickListener { askUserForConfirmation(20) }
        land3.setOnClickListener { askUserForConfirmation(21) }
        land4.setOnClickListener { askUserForConfirmation(22) }
        land5.setOnClickListener { askUserForConfirmation(23) }
        land6.setOnClickListener { askUserForConfirmation(24) }
        land7.setOnClickListener { askUserForConfirmation(25) }
        land8.setOnClickListener { askUserForConfirmation(26) }
        land9.setOnClickListener { askUserForConfirmation(27) }
        land10.setOnClickListener { askUserForConfirmation(28) }
        land11.setOnClickListener { askUserForConfirmation(29) }
        land12.setOnClickListener { askUserForConfirmation(30) }


    }

    /**
     * Runs before super.onResume, so a new banner is requested on every return to this screen.
     */
    override fun onResume() {
        showAdmobBanner()
        super.onResume()
    }

    /**
     * Every button goes through here, and it hands the id to the testing dialog unchanged.
     */
    private fun askUserForConfirmation(themeId: Int) {
        askUserForThemeTesting(themeId)
    }


    private fun askUserForThemeTesting(themeId: Int) {

        // Because the dialog is not cancelable, only yes or no close it. No does nothing and
        // leaves the stored theme as it was.
        AlertDialog.Builder(this)
            .setTitle("Theme Testing")
            .setMessage("Do you want to test this theme")
            .setPositiveButton(
                android.R.string.yes
            ) { _, _ ->
                mEditor = mSharedPreferences!!.edit()
                mEditor!!.putInt("themeId", themeId)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started below can read the new id straight away.
                mEditor!!.apply();
                Log.e("Theme set to ",""+themeId)

                Toast.makeText(this, "Theme applied successfully!", Toast.LENGTH_SHORT)
                    .show()
                // This starts only after a yes, and ThemesActivity stays underneath on the back
                // stack.
                startActivity(Intent(this, ThemeTestingActivity::class.java))
            }
            .setNegativeButton(android.R.string.no, null)
            .setCancelable(false)
            .show()
    }

    private fun showAdmobBanner() {
        // The container is looked up again on each resume and is dereferenced with !!, so the
        // layout must contain R.id.adView.
        adContainerView = findViewById(R.id.adView)

        // Create an AdView and set the ad unit ID on it.
        // The banner of an earlier resume is freed and taken out before its replacement goes in.
        adView?.destroy()
        // On the first resume adView is still null here, and only later resumes have an older
        // banner to remove.
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        // The ad unit id comes from a string resource.
        adView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        // This is called last because loadBanner dereferences adView, which was only just created.
        loadBanner()

    }

    /**
     * Sets the size before calling loadAd, so the request goes out with the adaptive dimensions.
     */
    private fun loadBanner() {
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Set the adaptive ad size on the ad view.
        adView!!.setAdSize(getAdSize())

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display = windowManager.defaultDisplay
        // getMetrics fills this object in place with the display's pixel size and density.
        val outMetrics: DisplayMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density: Float = outMetrics.density
        // The pixel width is converted to dp and the fraction dropped. For example, 1080 px at
        // density 2.75 gives 392.7, stored as 392.
        val adWidth = (outMetrics.widthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
}

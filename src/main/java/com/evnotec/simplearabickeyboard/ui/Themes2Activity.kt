/*
 * Lets the user pick one of 30 keyboard themes and saves the choice as an integer under "themeId"
 * in the default SharedPreferences. onCreate finds 18 "bt_" buttons and 12 "land" buttons and
 * gives each one a fixed id from 1 to 30. A tap opens a confirmation dialog; confirming writes the
 * id, shows a toast and leaves the screen, and declining just leaves. Each resume throws away the
 * AdMob banner and builds a new one, sized from the current display width, so the ad width follows
 * rotation or any other change in width.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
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

class Themes2Activity : AppCompatActivity() {

    /**
     * bt_1 to bt_18 send theme ids 1 to 18 to askUserForConfirmation, so bt_n maps to id n.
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
     * land1 to land12 continue the numbering at 19: landN maps to id 18 + N, so land1 is 19 and
     * land12 is 30.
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
     * Set in onCreate, before any listener is attached; the dialog's positive button dereferences
     * it with !! on that basis.
     */
    var mSharedPreferences: SharedPreferences? = null
    /**
     * A new editor is taken from the preferences on each confirmation, so nothing is kept between
     * two confirmations.
     */
    var mEditor: SharedPreferences.Editor? = null
    var connectionDetector: ConnectionDetector? = null

    // Admob
    var adView: AdView? = null
    /**
     * Looked up again on every showAdmobBanner call rather than once in onCreate.
     */
    var adContainerView: FrameLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes2)
        // Runs in onCreate, so the SDK is started before onResume asks for the first banner.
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
        // Hides the soft keyboard only if some view already has focus; if currentFocus is null
        // nothing happens. Any exception is logged under "EXP" and onCreate goes on.
        try {
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (e: Exception) {
            Log.e("EXP", e.toString())
        }


        // Must be assigned before the click listeners can fire, because askUserForConfirmation
        // uses it with !!.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@Themes2Activity)



        // The id given to each listener is the value stored as "themeId", so changing one of these
        // numbers changes which saved theme that button selects.
        bt_1.setOnClickListener {
            askUserForConfirmation(1)
        }
                bt_2.setOnClickListener {
            askUserForConfirmation(2)
        }
                bt_3.setOnClickListener {
            askUserForConfirmation(3)
        }
                bt_4.setOnClickListener {
            askUserForConfirmation(4)
        }
                bt_5.setOnClickListener {
            askUserForConfirmation(5)
        }
                bt_6.setOnClickListener {
            askUserForConfirmation(6)
        }
                bt_7.setOnClickListener {
            askUserForConfirmation(7)
        }
                bt_8.setOnClickListener {
            askUserForConfirmation(8)
        }
                bt_9.setOnClickListener {
            askUserForConfirmation(9)
        }
                bt_10.setOnClickListener {
            askUserForConfirmation(10)
        }
                bt_11.setOnClickListener {
            askUserForConfirmation(11)
        }
                bt_12.setOnClickListener {
            askUserForConfirmation(12)
        }
                bt_13.setOnClickListener {
            askUserForConfirmation(13)
        }
                bt_14.setOnClickListener {
            askUserForConfirmation(14)
        }
                bt_15.setOnClickListener {
            askUserForConfirmation(15)
        }
                bt_16.setOnClickListener {
            askUserForConfirmation(16)
        }
                bt_17.setOnClickListener {
            askUserForConfirmation(17)
        }
                bt_18.setOnClickListener {
            askUserForConfirmation(18)
        }
                // The landscape buttons start at 19, after the 18 portrait ids, so the two groups
                // never share an id.
                land1.setOnClickListener {
            askUserForConfirmation(19)
        }
                land2.setOnClickListener {
            askUserForConfirmation(20)
        }
                land3.setOnClickListener {
            askUserForConfirmation(21)
        }
                land4.setOnClickListener {
            askUserForConfirmation(22)
        }
                land5.setOnClickListener {
            askUserForConfirmation(23)
        }
                land6.setOnClickListener {
            askUserForConfirmation(24)
        }
                land7.setOnClickListener {
            askUserForConfirmation(25)
        }
                land8.setOnClickListener {
            askUserForConfirmation(26)
        }
                land9.setOnClickListener {
            askUserForConfirmation(27)
        }
                land10.setOnClickListener {
            askUserForConfirmation(28)
        }
                land11.setOnClickListener {
            askUserForConfirmation(29)
        }
                land12.setOnClickListener {
            askUserForConfirmation(30)
        }



    }

    override fun onResume() {
        // The banner is rebuilt before super.onResume, so a second resume replaces the banner from
        // the first.
        showAdmobBanner()
        super.onResume()
    }




    /**
     * Both buttons end with onBackPressed, so any answer closes the screen. setCancelable(false)
     * means only these two buttons can dismiss the dialog, not a back press or a tap outside it.
     */
    private fun askUserForConfirmation(themeId: Int) {
        AlertDialog.Builder(this)
            .setTitle("Apply Theme")
            .setMessage("Do you want to apply this theme")
            .setPositiveButton(
                android.R.string.yes
            ) { dialog, which ->
                mEditor = mSharedPreferences!!.edit()
                // Picking a theme again overwrites the value stored under "themeId"; the last
                // confirmed id wins.
                mEditor!!.putInt("themeId", themeId)

                // apply writes the change to disk asynchronously, but the in-memory preferences
                // are updated right away, so the new value can be read at once.
                mEditor!!.apply()

                // Logged at error level with the tag "Theme set to " and the id as the message,
                // for example "19" for land1.
                Log.e("Theme set to ", themeId.toString() + "")
                Toast.makeText(this,"Theme applied successfully!", Toast.LENGTH_SHORT).show()
                // Leaves the screen right after the toast; the toast stays visible after the
                // activity closes.
                onBackPressed()
            }

            .setNegativeButton(android.R.string.no) { dialog, which ->
                onBackPressed()
            }
            .setCancelable(false)
            .show()

    }

    private fun showAdmobBanner() {
        // Each call replaces the AdView held in this container with a new one.
        adContainerView = findViewById<FrameLayout>(R.id.adView)
        // The banner of an earlier resume is freed and taken out before its replacement goes in.
        adView?.destroy()
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        // The ad unit id comes from the string resource banner, and it is set before the view is
        // added and loaded.
        adView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        // Called last, after adView has been created and added, because loadBanner dereferences
        // adView with !!.
        loadBanner()
    }

    /**
     * Called only from showAdmobBanner, which guarantees that adView is non-null here.
     */
    private fun loadBanner() {
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Reads the adSize property above, which measures the display now.
        // Set the adaptive ad size to the ad view.
        adView!!.adSize = adSize

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    /**
     * Metodo que retorna a AdSize ideal para o aparelho
     */

    private val adSize: AdSize
        /**
         * Recomputed on every read, so each banner is sized for the display as it is at that
         * moment.
         */
        private get() {

            // Determine the screen width to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Converts the pixel width to dp and truncates it: 1080 px at density 2.75 gives
            // 392.7, so adWidth is 392.
            val adWidth = (outMetrics.widthPixels / density).toInt()

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this, adWidth)
        }
}

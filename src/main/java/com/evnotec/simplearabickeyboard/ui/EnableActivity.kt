/*
 * Walks the user through making this keyboard the system's default input method, with ads along
 * the way. onCreate registers a receiver for input-method changes; when the default input method's
 * package matches this app, it records the enabled state, opens FinishActivity and closes. Each
 * resume loads a fresh interstitial and rebuilds the adaptive banner. The help button shows a
 * loaded interstitial first, unless the launching intent said an ad was already shown, and the
 * interstitial's dismiss or failure callback then opens HelpActivity. adDisplayed travels to the
 * next screen in the "ad" extra.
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

class EnableActivity : AppCompatActivity() {

    var TAG = "EnableActivity"


    lateinit var iv_help: ImageView
    lateinit var iv_enable: ImageView

    var connectionDetector: ConnectionDetector? = null
    var adView: AdView? = null
    var adContainerView: FrameLayout? = null

    //broadcast receiver for receive IME changed broadcast signal and the auto redirect to finish activity
    var mReceiver: BroadcastReceiver? = null
    /**
     * Taken from the launching intent's "ad" extra. While true, the help button skips the
     * interstitial. Pressing the enable button clears it, so later help taps may show an ad.
     */
    var adDisplayOnPreviousScreen = false
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * True once this screen has called show() on an interstitial. It is passed as the "ad" extra
     * to HelpActivity and FinishActivity.
     */
    var adDisplayed = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable)

        iv_help = findViewById(R.id.iv_help)
        iv_enable = findViewById(R.id.iv_enable)

        MobileAds.initialize(this) { }

        connectionDetector = ConnectionDetector(this)

        adDisplayOnPreviousScreen = intent.getBooleanExtra("ad", false);


        //allocate broadcast listener for IME change signal
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // The broadcast only says that some input method changed, so the secure setting is
                // read to check whether this keyboard was the one picked. Picking another keyboard
                // leaves this screen open.
                if (isThisKeyboardSetAsDefaultIME(context)) {

                    SharedPrefs.setEnabled(this@EnableActivity, true)

                    val intent = Intent(this@EnableActivity, FinishActivity::class.java)
                    intent.putExtra("ad", adDisplayed)
                    startActivity(intent)

                    finish()
                }

            }
        }


        val filter = IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED)
        registerReceiver(mReceiver, filter)


        iv_help.setOnClickListener {

            if (!adDisplayOnPreviousScreen) {
                // If no interstitial is loaded, because it is still loading, failed to load or was
                // already used, help opens at once and adDisplayed is left as it was.
                if (mInterstitialAd != null) {

                    // This is set just before show() is called; a failure to show clears it.
                    adDisplayed = true
                    mInterstitialAd?.show(this)

                } else {

                    val intent = Intent(this@EnableActivity, HelpActivity::class.java)
                    intent.putExtra("ad", adDisplayed)
                    startActivity(intent)

                }
            }else{

                val intent = Intent(this@EnableActivity, HelpActivity::class.java)
                intent.putExtra("ad", adDisplayed)
                startActivity(intent)

            }
        }


        iv_enable.setOnClickListener {
            // After the picker has been used, help taps no longer follow the previous screen's ad
            // state.
            adDisplayOnPreviousScreen = false
            applicationContext.getSystemService(INPUT_METHOD_SERVICE).apply {
                this as InputMethodManager
                showInputMethodPicker()
            }
        }
    }

    fun isThisKeyboardSetAsDefaultIME(context: Context): Boolean {
        val defaultIME =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        val myPackageName = context.packageName
        return isThisKeyboardSetAsDefaultIME(defaultIME, myPackageName)
    }

    /**
     * The setting holds a flattened component name in package/class form, and only its package
     * part is compared with this app's package. A null or empty setting gives false.
     */
    fun isThisKeyboardSetAsDefaultIME(defaultIME: String?, myPackageName: String): Boolean {
        return if (TextUtils.isEmpty(defaultIME)) {
            false
        } else ComponentName.unflattenFromString(defaultIME!!)!!.packageName == myPackageName
    }


    /**
     * The receiver registered in onCreate is removed here; otherwise it would outlive the activity
     * and could still start FinishActivity after this screen is gone.
     */
    override fun onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver)
            mReceiver = null
        }
        super.onDestroy()
    }

    override fun onResume() {

        // Loading on every resume, not only in onCreate, means that coming back from help after an
        // ad was used brings a new interstitial.
        loadAdmobInterstitialAd()
        showAdmobBanner()

        super.onResume()
    }


    private fun showAdmobBanner() {

        adContainerView = findViewById(R.id.adView)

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

        // The load runs asynchronously. Until onAdLoaded runs, mInterstitialAd keeps its previous
        // value, so a help tap made in between opens help directly.
        InterstitialAd.load(this, getString(R.string.interstitial), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd

                // Opens the help screen once the interstitial is closed
                mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.e(TAG, "Ad was clicked.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.e(TAG, "Ad dismissed fullscreen content.")
                        // The shown ad is dropped, so the next help tap goes straight to
                        // HelpActivity until a later resume loads another.
                        mInterstitialAd = null

                        val intent = Intent(this@EnableActivity, HelpActivity::class.java)
                        intent.putExtra("ad", adDisplayed)
                        startActivity(intent)
                    }



                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.")
                        mInterstitialAd = null
                        // No ad was shown: help opens at once and may show its own.
                        adDisplayed = false
                        // Reuses the dismiss path so that help still opens when showing fails,
                        // with adDisplayed already reset to false.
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

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(TAG, loadAdError.toString())
                // A failed load leaves no ad, and the help button then falls back to opening
                // HelpActivity directly.
                mInterstitialAd = null
            }
        })


    }

    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()


        // The size is set before loadAd, because the AdView needs its size before it loads.
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)

    }

    /**
     * Converts the screen width from pixels to density-independent units, truncating the result.
     * For example, 1080 px at density 2.75 gives 392.7, which becomes 392. The library then picks
     * the banner height for that width in the current orientation.
     */
    private val adSize: AdSize
        private get() {
            val display = this.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidth = (outMetrics.widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }
}

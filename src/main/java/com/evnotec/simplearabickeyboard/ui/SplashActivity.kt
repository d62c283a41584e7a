/*
 * Routes the user from a splash screen into the keyboard setup flow. Tapping the start image opens
 * the selection, enable, finish or main menu screen, chosen from three stored flags. Each resume
 * rebuilds an adaptive banner and loads an interstitial. If an interstitial is loaded at tap time,
 * it is shown and the routing runs from its dismiss callback instead. When the incoming "ad" extra
 * is true, no interstitial is shown and the stored flags are also checked against the system's
 * enabled and default input method. Every forward screen receives adDisplayed as its own "ad"
 * extra.
 */
package com.evnotec.simplearabickeyboard.ui

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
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
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.utils.SharedPrefs

class SplashActivity : AppCompatActivity() {

    var TAG: String = "SplashActivity"
    /**
     * Read once from the incoming "ad" extra. When true, the start click never shows an
     * interstitial and checks the real keyboard state before routing.
     */
    var adDisplayOnPreviousScreen:Boolean = false
    /**
     * Becomes true just before an interstitial is shown and false again if showing fails. It is
     * passed on as the "ad" extra of whichever screen opens next.
     */
    var adDisplayed:Boolean = false
    private var mLetsGo: ImageView? = null
    private var mPrivacyPolicy: ImageView? = null
    var adContainerView: FrameLayout? = null
    /**
     * Null until a load succeeds, and null again after the ad is dismissed or fails to show. The
     * start click tests it to decide between showing an ad and navigating at once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * The banner currently inside adContainerView, replaced with a new instance on every resume.
     */
    var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Initialised before onResume, which runs after onCreate, starts the first banner and
        // interstitial requests.
        MobileAds.initialize(this)
        // Defaults to false when the activity is started without the extra, for example from the
        // launcher.
        adDisplayOnPreviousScreen = intent.getBooleanExtra("ad",false)

        initViews()
        settingUpOnClickListener()
    }

    /**
     * Runs on the first start and on every return to this screen. A used or failed interstitial
     * has already set mInterstitialAd to null, so each return starts a fresh load and a new
     * banner.
     */
    override fun onResume() {
        showAdmobBanner()
        loadAdmobInterstitialAd()
        super.onResume()
    }
    private fun initViews() {
        mLetsGo = findViewById(R.id.imageViewLetsGo)
        mPrivacyPolicy = findViewById(R.id.imageViewPrivacyPolicy)
    }


    private fun settingUpOnClickListener() {
        mLetsGo!!.setOnClickListener {
            // Branch for a launch where the previous screen showed no ad.
            if(adDisplayOnPreviousScreen == false) {
                Log.e("here","2")
                if (mInterstitialAd != null) {
                    // Navigation continues once the ad is dismissed, or at once if it fails to
                    // show. Recorded first so that every screen opened after a shown ad receives
                    // "ad" = true and does not show a second interstitial.
                    adDisplayed = true
                    mInterstitialAd!!.show(this@SplashActivity)
                } else {
                    try{

                        // A null flag makes the !! below throw. The catch then logs it and no
                        // screen opens.
                        val selected:Boolean? = SharedPrefs.getSelected(this@SplashActivity)
                        val enabled:Boolean? = SharedPrefs.getEnabled(this@SplashActivity)
                        val finished:Boolean? = SharedPrefs.getFinished(this@SplashActivity)
                        Log.e("selected","is "+selected)
                        Log.e("enabled","is "+enabled)
                        Log.e("finished","is "+finished)
                        // Routing order: not selected goes to SelectActivity; selected but not
                        // enabled goes to EnableActivity; both set but not finished goes to
                        // FinishActivity; all three go to MainMenuActivity. For example,
                        // selected=true with enabled=false opens EnableActivity.
                        if(selected!!){
                            if(enabled!!){
                                if(finished!!) {
                                    val intent = Intent(this@SplashActivity, MainMenuActivity::class.java)
                                    intent.putExtra("ad",adDisplayed)
                                    startActivity(intent)
                                }
                                else{
                                    val intent = Intent(this@SplashActivity, FinishActivity::class.java)
                                    intent.putExtra("ad",adDisplayed)
                                    startActivity(intent)
                                }
                            }
                            else{
                                val intent = Intent(this@SplashActivity, EnableActivity::class.java)
                                intent.putExtra("ad",adDisplayed)
                                startActivity(intent)
                            }
                        }
                        else{
                            val intent = Intent(this@SplashActivity, SelectActivity::class.java)
                            intent.putExtra("ad",adDisplayed)
                            startActivity(intent)
                        }
                    }
                    catch (E:Exception){
                        Log.e("Splash EXP",E.toString())
                    }

                }
            }
            else{
                Log.e("here","3")
                // Stored flags are checked against the keyboard's actual system state
                try{
                    val selected:Boolean? = SharedPrefs.getSelected(this@SplashActivity)
                    val enabled:Boolean? = SharedPrefs.getEnabled(this@SplashActivity)
                    val finished:Boolean? = SharedPrefs.getFinished(this@SplashActivity)
                    Log.e("selected","is "+selected)
                    Log.e("enabled","is "+enabled)
                    Log.e("finished","is "+finished)
                    // A stored selected flag counts only if this package is among the enabled
                    // input methods. If the user removed the keyboard after setup, this routes
                    // back to SelectActivity.
                    if(selected!! && checkEnabledOrNot()){
                        // Enabled also requires this package to be the current default input
                        // method.
                        if(enabled!! && isThisKeyboardSetAsDefaultIME(this@SplashActivity)){
                            if(finished!!) {
                                val intent = Intent(this@SplashActivity, MainMenuActivity::class.java)
                                intent.putExtra("ad",adDisplayed)
                                startActivity(intent)
                            }
                            else{
                                SharedPrefs.setFinished(this@SplashActivity,false)
                                val intent = Intent(this@SplashActivity, FinishActivity::class.java)
                                intent.putExtra("ad",adDisplayed)
                                startActivity(intent)
                            }
                        }
                        else{
                            // Clearing the stored flags lets the unchecked routing in the other
                            // branch and in the ad dismiss handler also land on this step on later
                            // launches.
                            SharedPrefs.setEnabled(this@SplashActivity,false)
                            SharedPrefs.setFinished(this@SplashActivity,false)
                            val intent = Intent(this@SplashActivity, EnableActivity::class.java)
                            intent.putExtra("ad",adDisplayed)
                            startActivity(intent)
                        }
                    }
                    else{
                        // Both flags are cleared so every later step restarts from selection.
                        SharedPrefs.setSelected(this@SplashActivity,false)
                        SharedPrefs.setFinished(this@SplashActivity,false)
                        val intent = Intent(this@SplashActivity, SelectActivity::class.java)
                        intent.putExtra("ad",adDisplayed)
                        startActivity(intent)
                    }

                }
                catch (E:Exception){
                    Log.e("Splash EXP 2",E.toString())
                }

            }
        }
        // Opens the privacy policy page in an external viewer. The resolveActivity check skips
        // startActivity when no installed app handles the view intent, which would otherwise throw
        // ActivityNotFoundException.
        mPrivacyPolicy!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://privacy-policy.example/home")

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Returns true if any enabled input method belongs to this app's package. The loop scans the
     * whole list even after a match.
     */
    fun checkEnabledOrNot(): Boolean {
        val imeManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val imiList = imeManager.getEnabledInputMethodList()
        var includes = false
        for (imi in imiList) {
            if (imi.packageName == packageName) includes = true
        }
        return includes
    }
    /**
     * Reads the system's default input method, stored as a flattened component name, and compares
     * its package with this app's.
     */
    fun isThisKeyboardSetAsDefaultIME(context: Context): Boolean {
        val defaultIME =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        val myPackageName: String = context.getPackageName()
        // A null setting means no default input method, which the overload reports as false.
        return isThisKeyboardSetAsDefaultIME(defaultIME, myPackageName)
    }

    /**
     * An empty or null setting means no default is set, which returns false. Otherwise the package
     * part before the slash is compared. For example, "com.evnotec.simplearabickeyboard/.X" gives
     * the package com.evnotec.simplearabickeyboard.
     */
    fun isThisKeyboardSetAsDefaultIME(defaultIME: String?, myPackageName: String): Boolean {
        if (TextUtils.isEmpty(defaultIME)) {
            return false
        }
        val imeComponentName = ComponentName.unflattenFromString(defaultIME!!)
        val packageName = imeComponentName!!.packageName
        return packageName == myPackageName
    }

    /**
     * Back shows an exit confirmation dialog instead of leaving at once.
     */
    override fun onBackPressed() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_panel)

        val exit = dialog.findViewById(R.id.iv_exit) as ImageView
        val stay = dialog.findViewById(R.id.iv_cancel) as ImageView

        exit.setOnClickListener { v ->
            dialog.dismiss()
            // Calls the inherited back handling directly, bypassing this override, so the default
            // behaviour closes the activity.
            super.onBackPressed()
        }
        stay.setOnClickListener { v ->
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * The load is asynchronous. A tap before onAdLoaded arrives finds mInterstitialAd null and
     * navigates without an ad.
     */
    private fun loadAdmobInterstitialAd(){
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,getString(R.string.interstitial), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, adError.toString())
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd

                // The callback is attached as soon as the ad loads, before any show, so dismissal
                // and show failure both trigger the routing below.
                mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad dismissed fullscreen content.")
                        // Cleared so the same ad is not shown twice. The next onResume loads a
                        // replacement.
                        mInterstitialAd = null
                        try{

                            // Same routing as the no-ad click branch, taken from stored flags
                            // alone without checking the system state.
                            val selected:Boolean? = SharedPrefs.getSelected(this@SplashActivity)
                            val enabled:Boolean? = SharedPrefs.getEnabled(this@SplashActivity)
                            val finished:Boolean? = SharedPrefs.getFinished(this@SplashActivity)
                            Log.e("selected","is "+selected)
                            Log.e("enabled","is "+enabled)
                            Log.e("finished","is "+finished)
                            if(selected!!){
                                if(enabled!!){
                                    if(finished!!) {
                                        val intent = Intent(this@SplashActivity, MainMenuActivity::class.java)
                                        // adDisplayed is true when the ad was shown, so the
                                        // next screen skips its own ad.
                                        intent.putExtra("ad",adDisplayed)
                                        startActivity(intent)
                                    }
                                    else{
                                        val intent = Intent(this@SplashActivity, FinishActivity::class.java)
                                        intent.putExtra("ad",adDisplayed)
                                        startActivity(intent)
                                    }
                                }
                                else{
                                    val intent = Intent(this@SplashActivity, EnableActivity::class.java)
                                    intent.putExtra("ad",adDisplayed)
                                    startActivity(intent)
                                }
                            }
                            else{
                                val intent = Intent(this@SplashActivity, SelectActivity::class.java)
                                intent.putExtra("ad",adDisplayed)
                                startActivity(intent)
                            }
                        }
                        catch (E:Exception){
                            Log.e("Splash EXP 3",E.toString())
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                        Log.e(TAG, "Ad failed to show fullscreen content.")
                        // No ad was shown, so the click's navigation runs at once, and the next
                        // screen may show its own ad.
                        mInterstitialAd = null
                        adDisplayed = false
                        // Reuses the dismiss handler so the tap still leads to the next screen.
                        onAdDismissedFullScreenContent()
                    }

                    // The remaining callbacks only log.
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
        })
    }

    private fun showAdmobBanner() {

        // The container is found on every call, so it works whether or not initViews has run.
        adContainerView = findViewById(R.id.adView)
        // The banner of an earlier resume is freed and taken out before its replacement goes in.
        adView?.destroy()
        adContainerView!!.removeView(adView)
        adView = AdView(this)
        adView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.addView(adView)
        adContainerView!!.visibility = View.VISIBLE
        // The new AdView is already attached and visible when its request starts.
        loadBanner()
    }

    /**
     * The size must be set on the AdView before loadAd. It is computed freshly here, so a rotation
     * between resumes gives a matching width.
     */
    private fun loadBanner() {

        val adRequest = AdRequest.Builder().build()
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }

    /**
     * Derives an anchored adaptive banner size from the screen width converted to
     * density-independent units.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            // The cast truncates. For example, 1080 px at density 2.75 is 392.7, which becomes 392
            // dp.
            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}

package com.evnotec.simplearabickeyboard.ui

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * An interstitial that the ad stand-in hands to every screen's load while it is served. Showing it
 * only counts; the test then plays the ad's dismissal or its failure to show.
 */
class ServedAd : InterstitialAd() {
    var shown = 0
    private var callback: FullScreenContentCallback? = null

    override fun getFullScreenContentCallback() = callback

    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    override fun show(activity: Activity) {
        shown++
    }

    fun dismiss() = callback!!.onAdDismissedFullScreenContent()

    fun failToShow() = callback!!.onAdFailedToShowFullScreenContent(AdError(0, "not shown"))

    companion object {
        fun serve() = ServedAd().also { InterstitialAd.serveForTest(it) }

        fun stop() = InterstitialAd.serveForTest(null)
    }
}

/*
 * Checks the launcher screen's timing while the test advances the main looper clock by hand.
 * Online, a progress bar appears after 7 s and the splash opens after a further 7 s. Offline,
 * where ConnectionDetector finds no active network, the splash opens after 4 s. If a served ad is
 * loaded, it is shown at 7 s and the splash opens only after the ad's callback. Each opening
 * intent carries "ad" set to false.
 */
package com.evnotec.simplearabickeyboard.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.evnotec.simplearabickeyboard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashNewActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Animation frames then wait for the clock, so the delays can be watched step by step. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun stopServingAds() = ServedAd.stop()

    private fun start(): ActivityController<SplashNewActivity> {
        // The launch intent is read from the package manager, so the test also requires the
        // manifest's launcher to be SplashNewActivity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashNewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashNewActivity::class.java, intent).setup()
    }

    private fun launch(): SplashNewActivity = start().get()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun onlineShowsProgressThenOpensSplashAfterBothDelays() {
        val activity = launch()
        val progress = activity.findViewById<View>(R.id.progressView_horizontal)
        assertEquals(View.INVISIBLE, progress.visibility)

        idle(7000)
        assertEquals(View.VISIBLE, progress.visibility)
        assertNull(shadowOf(activity).nextStartedActivity)

        idle(7000)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // The default here is true, so the check proves the extra is present and false.
        assertFalse(next.getBooleanExtra("ad", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineOpensSplashAfterFourSeconds() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes ConnectionDetector report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch()

        // 3900 ms and then 100 ms put the start exactly at 4000 ms, not before.
        idle(3900)
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(100)
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressView_horizontal).visibility)
    }

    @Test
    fun aResumeRestartsTheWaitAndOpensSplashOnce() {
        val controller = start()
        val splash = shadowOf(controller.get())
        // Second by second, so that each wait fires at its own time.
        fun seconds(count: Int) = repeat(count) { idle(1000) }
        // The resume at 3 s restarts the wait. By 14 s after launch, when the first wait would
        // have ended, nothing has opened.
        seconds(3)
        controller.pause().resume()
        seconds(11)
        assertNull(splash.nextStartedActivity)
        seconds(3)
        // 14 s after the resume the splash opens. The 14 s after that start nothing more, so the
        // splash opens once.
        assertEquals(SplashActivity::class.java.name, splash.nextStartedActivity.component!!.className)
        seconds(14)
        assertNull(splash.nextStartedActivity)
    }

    @Test
    fun anAdThatFailsToShowStillOpensSplash() {
        val ad = ServedAd.serve()
        val activity = launch()
        // At 7 s the served ad is shown once, and nothing opens while it is up.
        idle(7000)
        assertEquals(1, ad.shown)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A failure to show still leads on: the splash opens with "ad" false, and this screen
        // finishes.
        ad.failToShow()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("ad", true))
        assertTrue(activity.isFinishing)
    }
}

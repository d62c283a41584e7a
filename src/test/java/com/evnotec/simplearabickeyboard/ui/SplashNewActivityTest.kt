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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashNewActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** Animation frames then wait for the clock, so the delays can be watched step by step. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    private fun launch(): SplashNewActivity {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashNewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashNewActivity::class.java, intent).setup().get()
    }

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
        assertFalse(next.getBooleanExtra("ad", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineOpensSplashAfterFourSeconds() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch()

        idle(3900)
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(100)
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressView_horizontal).visibility)
    }
}

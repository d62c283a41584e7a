/*
 * Walks the setup path of splash, select, enable, finish and help screens under Robolectric. start
 * puts an "ad" boolean extra in each launch intent, and that extra changes how Lets Go decides.
 * Without it, the stored SharedPrefs flags choose the next screen. With it, the live system
 * keyboard state is checked and flags that no longer hold are cleared. ServedAd.serve() makes the
 * screens' interstitial loads return an ad whose dismissal or failure the test triggers by hand.
 * The @After call stops serving, so later tests load no served ad.
 */
package com.evnotec.simplearabickeyboard.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.utils.SharedPrefs
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetupScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServingAds() = ServedAd.stop()

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the screen.
     */
    private fun <T : Activity> start(screen: Class<T>, ad: Boolean = false) =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtra("ad", ad)).setup()

    private fun <T : Activity> open(screen: Class<T>, ad: Boolean = false): T = start(screen, ad).get()

    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Opens a new splash for each call and returns the class name of the screen Lets Go started,
     * or null if it started none.
     */
    private fun letsGo(ad: Boolean) = click(open(SplashActivity::class.java, ad), R.id.imageViewLetsGo)?.component?.className

    @Test
    fun letsGoFollowsTheStoredFlags() {
        // The flags are tested in the order selected, enabled, finished, and the first false one
        // picks its screen. For example, selected alone leads to EnableActivity.
        assertEquals(SelectActivity::class.java.name, letsGo(false))
        SharedPrefs.setSelected(app, true)
        assertEquals(EnableActivity::class.java.name, letsGo(false))
        SharedPrefs.setEnabled(app, true)
        assertEquals(FinishActivity::class.java.name, letsGo(false))
        SharedPrefs.setFinished(app, true)
        assertEquals(MainMenuActivity::class.java.name, letsGo(false))
    }

    @Test
    fun letsGoAfterAnAdChecksTheLiveKeyboardAndClearsStaleFlags() {
        SharedPrefs.setSelected(app, true)
        SharedPrefs.setEnabled(app, true)
        Keyboards.enable(app, true)
        Keyboards.setDefault(app, Keyboards.ours(app))
        // With the ad extra, an enabled keyboard that is also the default keeps selected and
        // enabled. Finished is still false, so Finish opens.
        assertEquals(FinishActivity::class.java.name, letsGo(true))
        SharedPrefs.setFinished(app, true)
        assertEquals(MainMenuActivity::class.java.name, letsGo(true))

        // Another default clears enabled and finished but keeps selected, so Enable opens.
        Keyboards.setDefault(app, Keyboards.OTHER)
        assertEquals(EnableActivity::class.java.name, letsGo(true))
        assertFalse(SharedPrefs.getEnabled(app)!!)
        assertFalse(SharedPrefs.getFinished(app)!!)
        assertTrue(SharedPrefs.getSelected(app)!!)

        SharedPrefs.setEnabled(app, true)
        // A null default is handled like another keyboard: enabled is cleared again.
        Keyboards.setDefault(app, null)
        assertEquals(EnableActivity::class.java.name, letsGo(true))
        assertFalse(SharedPrefs.getEnabled(app)!!)

        // With no input method enabled, selected is cleared as well and the path goes back to
        // Select.
        Keyboards.enable(app, false)
        assertEquals(SelectActivity::class.java.name, letsGo(true))
        assertFalse(SharedPrefs.getSelected(app)!!)
    }

    @Test
    fun privacyPolicyOpensOnlyWhenSomethingResolvesTheLink() {
        val splash = open(SplashActivity::class.java)
        // With nothing to resolve the link, the click starts no activity.
        assertNull(click(splash, R.id.imageViewPrivacyPolicy))

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/home"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Once a resolver is registered for that exact intent, the same click starts a VIEW intent
        // with the same URI.
        shadowOf(app.packageManager).addResolveInfoForIntent(link, browser)
        val opened = click(splash, R.id.imageViewPrivacyPolicy)!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link.data, opened.data)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val splash = open(SplashActivity::class.java)
        // Back opens a dialog instead of leaving. Cancel closes the dialog and keeps the screen,
        // while exit finishes it.
        splash.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.iv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(splash.isFinishing)

        splash.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_exit).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun selectOpensSettingsAndMovesOnOnceTheKeyboardIsEnabled() {
        val select = open(SelectActivity::class.java)
        val settings = click(select, R.id.iv_select)!!
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.action)
        // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.flags)

        Keyboards.enable(app, true)
        // Opening select with the keyboard already enabled stores selected, starts Enable and
        // finishes, all without a click.
        open(SelectActivity::class.java).let {
            assertTrue(SharedPrefs.getSelected(app)!!)
            assertEquals(EnableActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
            assertTrue(it.isFinishing)
        }
    }

    @Test
    fun enableMovesOnWhenThisKeyboardBecomesTheDefault() {
        val enable = open(EnableActivity::class.java)
        // The enable button starts nothing itself. The screen moves on only when the input method
        // changed broadcast names our keyboard.
        assertNull(click(enable, R.id.iv_enable))

        Keyboards.switchTo(app, Keyboards.OTHER)
        // Another keyboard as default starts nothing and leaves enabled false.
        assertNull(shadowOf(enable).nextStartedActivity)
        assertFalse(SharedPrefs.getEnabled(app)!!)

        Keyboards.switchTo(app, Keyboards.ours(app))
        assertTrue(SharedPrefs.getEnabled(app)!!)
        assertEquals(FinishActivity::class.java.name, shadowOf(enable).nextStartedActivity.component!!.className)
        assertTrue(enable.isFinishing)
    }

    @Test
    fun finishSetsItsFlagsAndOpensTheMainMenu() {
        val finish = open(FinishActivity::class.java)
        // Finish stores both the finished and popup flags, opens the menu and closes itself.
        assertEquals(MainMenuActivity::class.java.name, click(finish, R.id.iv_finish)!!.component!!.className)
        assertTrue(SharedPrefs.getFinished(app)!!)
        assertTrue(SharedPrefs.getPopUp(app)!!)
        assertTrue(finish.isFinishing)
    }

    @Test
    fun finishAfterAnAdForHelpOpensTheMainMenu() {
        // The ad is served before the screen starts, so the screen's load receives it.
        val ad = ServedAd.serve()
        val controller = start(FinishActivity::class.java)
        val finish = controller.get()
        // With an ad loaded, help shows the ad first and starts nothing until the ad is dismissed.
        assertNull(click(finish, R.id.iv_help))
        ad.dismiss()
        assertEquals(HelpActivity::class.java.name, shadowOf(finish).nextStartedActivity.component!!.className)

        // After pause and resume, finish shows the served ad again, making two showings. The menu
        // opens only on the second dismissal.
        controller.pause().resume()
        assertNull(click(finish, R.id.iv_finish))
        assertEquals(2, ad.shown)
        ad.dismiss()
        assertEquals(MainMenuActivity::class.java.name, shadowOf(finish).nextStartedActivity.component!!.className)
        assertTrue(SharedPrefs.getFinished(app)!!)
        assertTrue(finish.isFinishing)
    }

    @Test
    fun helpOpensFromEachStepAndItsBackButtonClosesIt() {
        for (step in listOf(SelectActivity::class.java, EnableActivity::class.java, FinishActivity::class.java)) {
            val help = click(open(step), R.id.iv_help)!!
            assertEquals(HelpActivity::class.java.name, help.component!!.className)
        }
        val help = open(HelpActivity::class.java)
        help.findViewById<View>(R.id.bt_back).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun everyScreenPlacesItsBanner() {
        for (screen in listOf(
            SplashActivity::class.java, SelectActivity::class.java, EnableActivity::class.java,
            FinishActivity::class.java, HelpActivity::class.java, MainMenuActivity::class.java,
            ThemesActivity::class.java, Themes2Activity::class.java, ThemeTestingActivity::class.java,
            SettingsActivity::class.java
        )) {
            // Each screen is paused and resumed before the check, so a banner placed on resume
            // counts. The frame must be visible and hold exactly one AdView.
            val frame = start(screen).pause().resume().get().findViewById<FrameLayout>(R.id.adView)
            assertEquals(screen.name, View.VISIBLE, frame.visibility)
            assertEquals(screen.name, 1, frame.childCount)
            assertTrue(screen.name, frame.getChildAt(0) is AdView)
        }
    }
}

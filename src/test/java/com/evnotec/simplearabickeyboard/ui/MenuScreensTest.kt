/*
 * Opens the main menu, themes, theme testing and settings screens under Robolectric, then checks
 * what each control starts and what it stores. click performs a view click, drains the main looper
 * so posted work runs, then takes the next activity the screen started, or null if it started
 * none. answer does the same for a button of the latest AlertDialog. Setup flags go through
 * SharedPrefs, the theme through the "themeId" preference, and the system's keyboard state through
 * Keyboards.
 */
package com.evnotec.simplearabickeyboard.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * setup() runs create, start, post-create and resume, so the screen is fully shown before any
     * click.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns, so each call sees only the starts
        // since the previous call.
        return shadowOf(activity).nextStartedActivity
    }

    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mainMenuButtonsOpenTheirScreens() {
        val menu = open(MainMenuActivity::class.java)
        val settings = click(menu, R.id.iv_enableKeyboard)!!
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.action)
        // The select button starts no activity.
        assertNull(click(menu, R.id.iv_selectKeyboard))
        assertEquals(ThemesActivity::class.java.name, click(menu, R.id.iv_themesKeyboard)!!.component!!.className)
        assertEquals(SettingsActivity::class.java.name, click(menu, R.id.iv_settingsKeyboard)!!.component!!.className)
    }

    @Test
    fun mainMenuKeepsTheFlagsInStepWithTheSystem() {
        SharedPrefs.setSelected(app, true)
        SharedPrefs.setEnabled(app, true)
        SharedPrefs.setFinished(app, true)
        // When it opens with no input method enabled, the menu clears both the selected and
        // finished flags that were just set.
        val menu = Robolectric.buildActivity(MainMenuActivity::class.java).setup()
        assertFalse(SharedPrefs.getSelected(app)!!)
        assertFalse(SharedPrefs.getFinished(app)!!)

        Keyboards.enable(app, true)
        // Enabling the keyboard is noticed only once the menu resumes again, which then sets
        // selected.
        menu.pause().resume()
        assertTrue(SharedPrefs.getSelected(app)!!)

        // While the menu is shown it reacts to the input method changed broadcast: another
        // keyboard as default clears enabled.
        Keyboards.switchTo(app, Keyboards.OTHER)
        assertFalse(SharedPrefs.getEnabled(app)!!)

        SharedPrefs.setFinished(app, true)
        // Our keyboard as default sets enabled again, and finished, set just before, stays true.
        Keyboards.switchTo(app, Keyboards.ours(app))
        assertTrue(SharedPrefs.getEnabled(app)!!)
        assertTrue(SharedPrefs.getFinished(app)!!)

        // A null default counts as not ours and clears both enabled and finished.
        Keyboards.switchTo(app, null)
        assertFalse(SharedPrefs.getEnabled(app)!!)
        assertFalse(SharedPrefs.getFinished(app)!!)
    }

    @Test
    fun choosingAThemeStoresItAndOpensTheTestingScreen() {
        val themes = open(ThemesActivity::class.java)
        // A theme tile asks before storing anything: cancelling stores no themeId and starts
        // nothing.
        assertNull(click(themes, R.id.land4))
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prefs.contains("themeId"))
        assertNull(shadowOf(themes).nextStartedActivity)

        // bt_1 to bt_18 store their own number and land1 to land12 store 19 to 30. Each
        // confirmation also starts the testing screen.
        for ((id, theme) in listOf(R.id.bt_1 to 1, R.id.bt_18 to 18, R.id.land1 to 19, R.id.land12 to 30)) {
            click(themes, id)
            answer(DialogInterface.BUTTON_POSITIVE)
            assertEquals(theme, prefs.getInt("themeId", 0))
            assertEquals(ThemeTestingActivity::class.java.name, shadowOf(themes).nextStartedActivity.component!!.className)
        }
        assertEquals("Theme applied successfully!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun themeTestingShowsAnEditorWithTheKeyboardUp() {
        val testing = open(ThemeTestingActivity::class.java)
        assertNotNull(testing.findViewById<EditText>(R.id.editText))
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun themesFromTheKeyboardCloseOnEitherAnswer() {
        // Themes2Activity finishes on either answer. After "no" the theme stored earlier, 7,
        // stays.
        val yes = open(Themes2Activity::class.java)
        click(yes, R.id.bt_7)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(7, prefs.getInt("themeId", 0))
        assertTrue(yes.isFinishing)

        val no = open(Themes2Activity::class.java)
        click(no, R.id.land2)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(7, prefs.getInt("themeId", 0))
        assertTrue(no.isFinishing)
    }

    @Test
    fun settingsStoresThePreviewFlagAndOpensThemes() {
        // The box starts from the stored popup flag, and each click flips the flag and stores it.
        SharedPrefs.setPopUp(app, true)
        val settings = open(SettingsActivity::class.java)
        val box = settings.findViewById<CheckBox>(R.id.cb1)
        assertTrue(box.isChecked)
        box.performClick()
        assertFalse(SharedPrefs.getPopUp(app)!!)
        box.performClick()
        assertTrue(SharedPrefs.getPopUp(app)!!)
        assertEquals(ThemesActivity::class.java.name, click(settings, R.id.rl_changeTheme)!!.component!!.className)
    }
}

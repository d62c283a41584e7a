/*
 * Drives the keyboard's input method service under Robolectric the way the system would. Each test
 * starts input on a real EditText through a recording connection, presses key codes through the
 * service's onKey, then checks the editor text, the key events sent, the layout the keyboard view
 * shows and the pixels it draws. The service, the editor, the sent-key list and the default
 * preferences are shared by all steps of a test. Theme and language preferences are committed
 * before startInput, because the view reflects them only after input starts again. Any helper that
 * reads service.view needs startInput to have run first.
 */
package com.evnotec.simplearabickeyboard.keyboard_service

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.keyboard.ArabicKeyboard
import com.evnotec.simplearabickeyboard.keyboard.ArabicKeyboardView
import com.evnotec.simplearabickeyboard.ui.Themes2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyboardTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The service is created once per test instance, and JUnit makes a new instance for each test,
     * so no test sees another test's service, editor or sentKeys.
     */
    private val service = Robolectric.buildService(MyInputMethodService::class.java).create().get()
    private val editor = EditText(app)
    /**
     * startInput's wrapper appends each KeyEvent that the service sends through the connection, in
     * order. The list is never cleared, so later checks skip earlier events, as drop(2) does.
     */
    private val sentKeys = mutableListOf<KeyEvent>()

    /** Starts input on the editor as the system does, and shows the input view for it. */
    private fun startInput(imeOptions: Int = EditorInfo.IME_NULL) {
        // imeOptions is the only field set, and it decides the enter key's label or icon, as
        // enterKeyShowsTheFieldsAction checks.
        val info = EditorInfo().apply { this.imeOptions = imeOptions }
        // The wrapper forwards every call to the editor's own connection and only records key
        // events, so committed text still reaches the editor. The options the service sees come
        // from info, not from the EditorInfo passed here.
        val connection = object : InputConnectionWrapper(editor.onCreateInputConnection(EditorInfo()), true) {
            override fun sendKeyEvent(event: KeyEvent): Boolean {
                sentKeys += event
                return super.sendKeyEvent(event)
            }
        }
        // doStartInput is called by name through ReflectionHelpers, with restarting false, so the
        // service holds this connection and info as its current input before onStartInputView
        // runs.
        ReflectionHelpers.callInstanceMethod<Any>(
            service, "doStartInput",
            ClassParameter.from(InputConnection::class.java, connection),
            ClassParameter.from(EditorInfo::class.java, info),
            ClassParameter.from(Boolean::class.javaPrimitiveType, false)
        )
        // The system builds the input view when it first shows the window, then starts input.
        if (service.view == null) service.setInputView(service.onCreateInputView())
        // This runs on every startInput, so a theme or language committed in between is picked up
        // here, as the theme loop relies on.
        service.onStartInputView(info, false)
    }

    /**
     * Throws if no input view has been built yet, since view is dereferenced with !!.
     */
    private fun keyboardView() = service.view!!.findViewById<ArabicKeyboardView>(R.id.keyboard_view)

    /**
     * Keyboards are compared only by each key's primary code, in order. Two layouts with the same
     * codes in the same order count as equal whatever their labels, sizes or icons.
     */
    private fun codes(keyboard: Keyboard) = keyboard.keys.map { it.codes[0] }

    /**
     * Builds a fresh ArabicKeyboard from the XML and compares it with the shown one. For example,
     * after one KEYCODE_ARABIC_SHIFT the view must match arabic_1_keys_layout_theme_1.
     */
    private fun assertShows(xml: Int) = assertEquals(codes(ArabicKeyboard(service, xml)), codes(keyboardView().keyboard))

    /**
     * Each code is sent as a single press, with itself as the only entry of the codes array, in
     * argument order.
     */
    private fun press(vararg codes: Int) = codes.forEach { service.onKey(it, intArrayOf(it)) }

    /**
     * Takes the first key in the shown layout with that primary code, and throws
     * NoSuchElementException when the layout has none.
     */
    private fun key(code: Int) = keyboardView().keyboard.keys.first { it.codes[0] == code }

    /**
     * One background for each theme from 19 to 30: theme t uses lands[t - 19], so theme 23 uses
     * land5.
     */
    private val lands = listOf(
        R.drawable.land1, R.drawable.land2, R.drawable.land3, R.drawable.land4, R.drawable.land5, R.drawable.land6,
        R.drawable.land7, R.drawable.land8, R.drawable.land9, R.drawable.land10, R.drawable.land11, R.drawable.land12
    )

    /**
     * Reads only the top-left pixel, and throws ClassCastException for any drawable that is not a
     * BitmapDrawable.
     */
    private fun colour(drawable: Drawable) = (drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    @Test
    fun typingCommitsDeletesAndSendsKeys() {
        startInput()
        press('a'.code, 1576, 32, 'b'.code)
        // Letters, the code point 1576 and 32 are each committed as text, giving "a", "ب", a space
        // and "b" in order.
        assertEquals("aب b", editor.text.toString())

        press(Keyboard.KEYCODE_DELETE)
        assertEquals("aب ", editor.text.toString())
        // With a selection, delete removes exactly the selection: selecting 0 to 2 of "aب " leaves
        // " ".
        editor.setSelection(0, 2)
        press(Keyboard.KEYCODE_DELETE)
        assertEquals(" ", editor.text.toString())

        // Code 10 commits no text. Instead the service sends an enter down and up, which the
        // wrapper records.
        press(10)
        assertEquals(listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), sentKeys.map { it.action })
        assertTrue(sentKeys.all { it.keyCode == KeyEvent.KEYCODE_ENTER })
        // KEYCODE_DONE sends another enter pair, so the list now holds four events, all with
        // KEYCODE_ENTER.
        press(Keyboard.KEYCODE_DONE)
        assertEquals(listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), sentKeys.drop(2).map { it.action })
        assertTrue(sentKeys.all { it.keyCode == KeyEvent.KEYCODE_ENTER })
    }

    @Test
    fun layoutKeysSwapPagesAndTheLanguageIsKept() {
        startInput()
        // With no stored preferences, the first Arabic page in the theme 1 layout shows.
        assertShows(R.xml.arabic_0_keys_layout_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC_SHIFT)
        assertShows(R.xml.arabic_1_keys_layout_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC_SHIFT)
        assertShows(R.xml.arabic_0_keys_layout_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC_SYMBOLS)
        assertShows(R.xml.arabic_symbols_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC_SYMBOLS_2)
        assertShows(R.xml.arabic_symbols_2_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC_SYMBOLS)
        assertShows(R.xml.arabic_symbols_theme_1)

        press(MyInputMethodService.KEYCODE_ENGLISH)
        assertShows(R.xml.english_0_keys_layout_theme_1)
        press(Keyboard.KEYCODE_SHIFT)
        assertShows(R.xml.english_1_keys_layout_theme_1)
        // 'Q' is typed on the shifted page, and the next shift brings back page 0.
        press('Q'.code, Keyboard.KEYCODE_SHIFT)
        assertShows(R.xml.english_0_keys_layout_theme_1)
        press(MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS)
        assertShows(R.xml.english_symbols_theme_1)
        press(MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS_2)
        assertShows(R.xml.english_symbols_2_theme_1)
        press(MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS)
        assertShows(R.xml.english_symbols_theme_1)
        // Only the Q reached the editor. None of the layout keys pressed committed text.
        assertEquals("Q", editor.text.toString())

        // A new startInput after English was chosen opens the English first page, not the symbols
        // page left showing: the language is kept, the page is not.
        startInput()
        assertShows(R.xml.english_0_keys_layout_theme_1)
        press(MyInputMethodService.KEYCODE_ARABIC)
        assertShows(R.xml.arabic_0_keys_layout_theme_1)
        startInput()
        assertShows(R.xml.arabic_0_keys_layout_theme_1)
    }

    @Test
    fun theSymbolsKeyTakesTouchesJustBelowIt() {
        // Builds the English layout directly, without starting input, so only the key geometry is
        // tested.
        val keys = ArabicKeyboard(service, R.xml.english_0_keys_layout_theme_1).keys
        val symbols = keys.first { it.codes[0] == MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS }
        val comma = keys.first { it.codes[0] == ','.code }
        // The symbols key's hit area is moved down: a touch 5 pixels below its bottom edge counts,
        // while one 5 pixels below its top edge does not.
        assertTrue(symbols.isInside(symbols.x + 1, symbols.y + symbols.height + 5))
        assertFalse(symbols.isInside(symbols.x + 1, symbols.y + 5))
        // The comma key gets no such extension below its bottom edge.
        assertFalse(comma.isInside(comma.x + 1, comma.y + comma.height + 5))
    }

    @Test
    fun themesGiveKeysTheirColoursAndTheKeyboardItsBackground() {
        // Every theme from 0 to 30 must build and draw in both languages. Only themes 19 and up
        // are also checked, against the top-left pixel of their land bitmap.
        for (english in listOf(false, true)) {
            prefs.edit().putBoolean("isEnglishActive", english).commit()
            for (theme in 0..30) {
                prefs.edit().putInt("themeId", theme).commit()
                startInput()
                draw()
                val background = service.view!!.findViewById<View>(R.id.mainLayout).background
                if (theme >= 19) assertEquals(colour(app.getDrawable(lands[theme - 19])!!), colour(background))
            }
        }
        // Switches back to Arabic so that key lookups below find Arabic codes such as 1576.
        prefs.edit().putBoolean("isEnglishActive", false).commit()

        // Theme 0 falls back to theme 2's keys.
        prefs.edit().putInt("themeId", 0).commit()
        startInput()
        var canvas = draw()
        // corner samples 2 pixels in from a key's top-left, so it reads the key's background and
        // not its label.
        assertEquals(Color.parseColor("#607D8B"), corner(canvas, 1576))
        assertEquals(Color.parseColor("#37474F"), corner(canvas, MyInputMethodService.KEYCODE_ARABIC_SHIFT))
        assertEquals(Color.parseColor("#B0BEC5"), corner(canvas, 10))

        prefs.edit().putInt("themeId", 5).commit()
        startInput()
        canvas = draw()
        assertEquals(Color.parseColor("#C62828"), corner(canvas, 1576))
        assertEquals(Color.parseColor("#7F1D1D"), corner(canvas, MyInputMethodService.KEYCODE_ARABIC_SHIFT))
        assertEquals(Color.parseColor("#FFCDD2"), corner(canvas, 10))
        assertEquals(Color.parseColor("#EFC3C3"), colour(key(MyInputMethodService.KEYCODE_ARABIC_SHIFT).icon))
        // The centre of delete has the same colour as the shift icon, so delete's icon is drawn
        // over its background in this theme.
        assertEquals(Color.parseColor("#EFC3C3"), centre(canvas, Keyboard.KEYCODE_DELETE))

        // Themes 19-30 share the land keys, the enter key of theme 4, and draw only enter's icon.
        prefs.edit().putInt("themeId", 23).commit()
        startInput()
        canvas = draw()
        // Theme 23's background is checked against a fixed colour here rather than against
        // lands[4].
        assertEquals(Color.parseColor("#00ACC1"), colour(service.view!!.findViewById<View>(R.id.mainLayout).background))
        assertEquals(Color.parseColor("#FFCC80"), corner(canvas, 10))
        assertEquals(Color.parseColor("#212121"), centre(canvas, 10))
        // The centre of delete must differ from this colour, because only enter's icon is drawn in
        // these themes.
        assertNotEquals(Color.parseColor("#A2A7AA"), centre(canvas, Keyboard.KEYCODE_DELETE))
    }

    private fun draw(): Bitmap {
        val view = keyboardView()
        // The width is exactly 480 and the height is unconstrained, so the view takes its natural
        // height. Without measure and layout the size stays zero, and createBitmap rejects a zero
        // width or height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // Laying out at the origin makes each key's x and y match bitmap pixels, which corner and
        // centre rely on.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun corner(bitmap: Bitmap, code: Int) = key(code).let { bitmap.getPixel(it.x + 2, it.y + 2) }

    /**
     * Integer division picks the middle pixel: a key at x 40 that is 48 wide is sampled at x 64.
     */
    private fun centre(bitmap: Bitmap, code: Int) = key(code).let { bitmap.getPixel(it.x + it.width / 2, it.y + it.height / 2) }

    @Test
    fun enterKeyShowsTheFieldsAction() {
        startInput(EditorInfo.IME_ACTION_GO)
        // For GO the enter key shows the text "Go" and no icon.
        assertEquals("Go", key(10).label)
        assertNull(key(10).icon)
        startInput(EditorInfo.IME_ACTION_NEXT)
        assertEquals("Next", key(10).label)
        startInput(EditorInfo.IME_ACTION_SEND)
        assertEquals("Send", key(10).label)
        // For SEARCH the key shows an icon and no label.
        startInput(EditorInfo.IME_ACTION_SEARCH)
        assertNull(key(10).label)
        assertEquals(Color.parseColor("#0D47A1"), colour(key(10).icon))
        // IME_FLAG_NO_ENTER_ACTION outweighs GO: an icon shows instead of the "Go" label.
        startInput(EditorInfo.IME_ACTION_GO or EditorInfo.IME_FLAG_NO_ENTER_ACTION)
        assertEquals(Color.parseColor("#212121"), colour(key(10).icon))
    }

    @Test
    fun themeIconOpensThemesAsANewTask() {
        startInput()
        // The themes screen is started from the service, which is not an activity, so the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        service.view!!.findViewById<View>(R.id.iv_theme).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Themes2Activity::class.java.name, opened.component!!.className)
        assertTrue(opened.flags and android.content.Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}

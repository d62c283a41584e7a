/*
 * Runs an Android soft keyboard that switches between Arabic and English key layouts, each with a
 * shifted and two symbol variants, and draws it inside one of several themed layouts. Each time
 * input starts, onStartInputView rebuilds the whole view through onCreateInputView, which reads
 * the theme id and active language from default shared preferences, and settingUpTheme then
 * inflates the matching layout and builds the starting keyboard. Key presses arrive in onKey,
 * which either edits text through the current input connection or hands off to a handler that
 * swaps the keyboard shown by the view. Language switches write the preferences, so the next
 * rebuilt view opens in the chosen language.
 */
package com.evnotec.simplearabickeyboard.keyboard_service

import android.content.Intent
import android.content.SharedPreferences
import android.inputmethodservice.InputMethodService
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Vibrator
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.keyboard.ArabicKeyboard
import com.evnotec.simplearabickeyboard.keyboard.ArabicKeyboardView
import com.evnotec.simplearabickeyboard.ui.Themes2Activity
import com.evnotec.simplearabickeyboard.utils.SharedPrefs

/**
 * Acts as its own key listener: onCreateInputView registers this service on the keyboard view, so
 * onKey and the other callbacks below receive its events.
 */
class MyInputMethodService : InputMethodService(), KeyboardView.OnKeyboardActionListener {
    /**
     * Holds the keyboard built when the view was created; later layout switches assign new
     * keyboards to keyboardView only, so this field and the setImeOptions call in onStartInputView
     * affect only that first keyboard.
     */
    private var keyboard: ArabicKeyboard? = null
    private var keyboardView: ArabicKeyboardView? = null
    var view: LinearLayout? = null
    /**
     * Each shift flag is true while that language's _1 layout is showing; rebuilds and language
     * switches clear both, while symbol switches leave them unchanged.
     */
    var isEnglishShiftActive = false
    var isArabicShiftActive = false
    var sharedPreferences: SharedPreferences? = null
    /**
     * When true, onKey upper-cases letters before committing them.
     */
    private var caps = false
    /**
     * Loaded from preferences on each rebuild; settingUpTheme uses this flag alone to choose
     * between the English and Arabic starting layout.
     */
    private var isEnglishActive = false
    private var isArabicActive = true
    var vb: Vibrator? = null
    /**
     * Ids 1 to 18 pick their own layout, 19 to 30 share the land layout with a per-id background,
     * and any other value, including the preference default 0, falls back to the theme_1_2 layout.
     */
    var themeId = 0
    var mEditor: SharedPreferences.Editor? = null

    companion object {
        /**
         * onKey compares primaryCode against these values, so a key emitting a code not matched
         * here falls through to the character branch and is committed as text; 10 is also the
         * character code of a newline.
         */
        const val KEYCODE_ENGLISH = -15
        const val KEYCODE_ARABIC = -10
        const val KEYCODE_ENTER = 10
        const val KEYCODE_ENGLISH_SYMBOLS = -3
        const val KEYCODE_ENGLISH_SYMBOLS_2 = -98
        const val KEYCODE_ARABIC_SYMBOLS = -2
        const val KEYCODE_ARABIC_SYMBOLS_2 = -99
        const val KEYCODE_ARABIC_SHIFT = -100
    }

    /**
     * The enter key is relabelled on the keyboard that the fresh view shows.
     */
    override fun onStartInputView(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInputView(attribute, restarting)
        val inputType = attribute.inputType
        // Building the view here means every input start re-reads the preferences, so a theme or
        // language saved elsewhere shows the next time a field gets focus.
        setInputView(onCreateInputView())
        // Must follow the previous line, and keyboard is non-null here because settingUpTheme
        // assigns it in both language branches.
        keyboard!!.setImeOptions(resources, attribute.imeOptions)
    }

    override fun onCreateInputView(): View {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        themeId = sharedPreferences!!.getInt("themeId", 0)
        isEnglishActive = sharedPreferences!!.getBoolean("isEnglishActive", false)
        isArabicActive = sharedPreferences!!.getBoolean("isArabicActive", false)
        // Must run before anything below, since it assigns view, keyboardView and keyboard.
        settingUpTheme()
        if (keyboardView == null) {
            Log.e("Error", "null")
        } else {
            keyboardView!!.keyboard = keyboard
            // Registers this service so taps on the view reach onKey.
            keyboardView!!.setOnKeyboardActionListener(this)
            val popUp = SharedPrefs.getPopUp(this)
            // Key preview popups follow the saved popup setting.
            keyboardView!!.isPreviewEnabled = popUp!!
        }
        view!!.findViewById<View>(R.id.iv_theme).setOnClickListener {
            try {
                val intent = Intent(applicationContext, Themes2Activity::class.java)
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK; a
                // failure to start is logged by the catch below and the keyboard keeps running.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: Exception) {
                Log.e("Exception", e.toString())
            }
        }
        // Only ids 19 to 30, which use the shared land layout, get a background here; for example
        // themeId 21 sets land3, while other ids keep whatever the inflated layout defines.
        val layout = view!!.findViewById<View>(R.id.mainLayout)
        if (themeId == 19) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land1, null)!!
        } else if (themeId == 20) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land2, null)!!
        } else if (themeId == 21) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land3, null)!!
        } else if (themeId == 22) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land4, null)!!
        } else if (themeId == 23) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land5, null)!!
        } else if (themeId == 24) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land6, null)!!
        } else if (themeId == 25) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land7, null)!!
        } else if (themeId == 26) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land8, null)!!
        } else if (themeId == 27) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land9, null)!!
        } else if (themeId == 28) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land10, null)!!
        } else if (themeId == 29) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land11, null)!!
        } else if (themeId == 30) {
            layout.background = ResourcesCompat.getDrawable(resources, R.drawable.land12, null)!!
        }
        // This same view is what onStartInputView passes to setInputView.
        return view!!
    }

    /**
     * Inflates a fresh layout with no parent on every call; both language branches pick the same
     * layout for a given theme id and differ only in the starting key xml, the _0 layout of
     * English or Arabic.
     */
    private fun settingUpTheme() {
        if (isEnglishActive) {
            if (themeId == 1) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_1, null) as LinearLayout
            } else if (themeId == 2) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_2, null) as LinearLayout
            } else if (themeId == 3) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_3, null) as LinearLayout
            } else if (themeId == 4) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_4, null) as LinearLayout
            } else if (themeId == 5) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_5, null) as LinearLayout
            } else if (themeId == 6) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_6, null) as LinearLayout
            } else if (themeId == 7) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_7, null) as LinearLayout
            } else if (themeId == 8) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_8, null) as LinearLayout
            } else if (themeId == 9) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_9, null) as LinearLayout
            } else if (themeId == 10) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_10, null) as LinearLayout
            } else if (themeId == 11) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_11, null) as LinearLayout
            } else if (themeId == 12) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_12, null) as LinearLayout
            } else if (themeId == 13) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_13, null) as LinearLayout
            } else if (themeId == 14) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_14, null) as LinearLayout
            } else if (themeId == 15) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_15, null) as LinearLayout
            } else if (themeId == 16) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_16, null) as LinearLayout
            } else if (themeId == 17) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_17, null) as LinearLayout
            } else if (themeId == 18) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_18, null) as LinearLayout
            } else if (themeId == 19 || themeId == 20 || themeId == 21 || themeId == 22 || themeId == 23 || themeId == 24 || themeId == 25 || themeId == 26 || themeId == 27 || themeId == 28 || themeId == 29 || themeId == 30) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_land, null) as LinearLayout
            } else {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_2, null) as LinearLayout
            }
            // Every inflated layout needs a keyboard_view of this type, otherwise the cast throws.
            keyboardView = view!!.findViewById<View>(R.id.keyboard_view) as ArabicKeyboardView
            keyboard = ArabicKeyboard(this, R.xml.english_0_keys_layout_theme_1)
        } else {
            if (themeId == 1) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_1, null) as LinearLayout
            } else if (themeId == 2) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_2, null) as LinearLayout
            } else if (themeId == 3) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_3, null) as LinearLayout
            } else if (themeId == 4) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_4, null) as LinearLayout
            } else if (themeId == 5) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_5, null) as LinearLayout
            } else if (themeId == 6) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_6, null) as LinearLayout
            } else if (themeId == 7) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_7, null) as LinearLayout
            } else if (themeId == 8) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_8, null) as LinearLayout
            } else if (themeId == 9) {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_9, null) as LinearLayout
            } else if (themeId == 10) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_10, null) as LinearLayout
            } else if (themeId == 11) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_11, null) as LinearLayout
            } else if (themeId == 12) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_12, null) as LinearLayout
            } else if (themeId == 13) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_13, null) as LinearLayout
            } else if (themeId == 14) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_14, null) as LinearLayout
            } else if (themeId == 15) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_15, null) as LinearLayout
            } else if (themeId == 16) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_16, null) as LinearLayout
            } else if (themeId == 17) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_17, null) as LinearLayout
            } else if (themeId == 18) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_1_18, null) as LinearLayout
            } else if (themeId == 19 || themeId == 20 || themeId == 21 || themeId == 22 || themeId == 23 || themeId == 24 || themeId == 25 || themeId == 26 || themeId == 27 || themeId == 28 || themeId == 29 || themeId == 30) {
                view =
                    layoutInflater.inflate(R.layout.keyboard_view_theme_land, null) as LinearLayout
            } else {
                view = layoutInflater.inflate(R.layout.keyboard_view_theme_1_2, null) as LinearLayout
            }
            keyboardView = view!!.findViewById<View>(R.id.keyboard_view) as ArabicKeyboardView
            keyboard = ArabicKeyboard(this, R.xml.arabic_0_keys_layout_theme_1)
        }
        // The new keyboards are both unshifted _0 layouts, so both flags are cleared to match
        // them.
        isArabicShiftActive = false
        isEnglishShiftActive = false
    }

    /**
     * No per-press handling; all key work happens in onKey.
     */
    override fun onPress(primaryCode: Int) {

    }

    override fun onRelease(primaryCode: Int) {

    }

    /**
     * Dispatches one key press; when no input connection is bound the press is dropped.
     */
    override fun onKey(primaryCode: Int, keyCodes: IntArray) {
        val inputConnection = currentInputConnection
        if (inputConnection != null) {
            when (primaryCode) {
                Keyboard.KEYCODE_DELETE -> {
                    // Flags 0 asks for the selection as plain text, and the result is empty or
                    // null when nothing is selected.
                    val selectedText = inputConnection.getSelectedText(0)

                    // For example with "abc|" and no selection, one character before the cursor is
                    // removed, leaving "ab"; with "bc" selected, committing an empty string
                    // replaces the selection instead.
                    if (TextUtils.isEmpty(selectedText)) {
                        inputConnection.deleteSurroundingText(1, 0)
                    } else {
                        inputConnection.commitText("", 1)
                    }
                }
                KEYCODE_ENTER -> sendKey(primaryCode)
                KEYCODE_ENGLISH -> enableEnglishForCurrentTheme()
                KEYCODE_ARABIC -> enableArabicKeyBoard()
                Keyboard.KEYCODE_SHIFT -> handleEnglishShift()
                KEYCODE_ENGLISH_SYMBOLS -> handleEnglishSymbols()
                KEYCODE_ARABIC_SYMBOLS -> handleArabicSymbols()
                KEYCODE_ARABIC_SHIFT -> handleArabicShiftCase()
                KEYCODE_ENGLISH_SYMBOLS_2 -> handleEnglishSymbols2()
                KEYCODE_ARABIC_SYMBOLS_2 -> handleArabicSymbols2()
                // Done sends the same Enter key event pair as the enter key, rather than an editor
                // action.
                Keyboard.KEYCODE_DONE -> keyDownUp(KeyEvent.KEYCODE_ENTER)
                else -> {
                    // Any other code is taken as a single UTF-16 character, for example 97 becomes
                    // 'a', or 'A' when caps is set; Character.isLetter keeps digits and
                    // punctuation unchanged.
                    var code = primaryCode.toChar()
                    if (Character.isLetter(code) && caps) {
                        code = Character.toUpperCase(code)
                    }
                    inputConnection.commitText(code.toString(), 1)
                }
            }
        }
    }

    /**
     * Each symbol handler builds a new keyboard from its xml on every press and leaves the shift
     * flags unchanged.
     */
    private fun handleEnglishSymbols() {
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.english_symbols_theme_1)
        }
    }

    /**
     * A hardware Enter returns false, so this service does not consume it and the event goes on to
     * the application; other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleEnglishSymbols2() {
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.english_symbols_2_theme_1)
        }
    }

    private fun handleArabicSymbols() {
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.arabic_symbols_theme_1)
        }
    }

    private fun handleArabicSymbols2() {
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.arabic_symbols_2_theme_1)
        }
    }

    /**
     * Toggles between the shifted and unshifted English layouts; starting from false, the first
     * press shows the _1 layout and sets the flag, the second shows _0 and clears it.
     */
    private fun handleEnglishShift() {
        if (keyboardView != null) {
            isEnglishShiftActive = if (!isEnglishShiftActive) {
                keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.english_1_keys_layout_theme_1)
                true
            } else {
                keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.english_0_keys_layout_theme_1)
                false
            }
        }
    }

    /**
     * Same toggle for Arabic, between the _1 and _0 Arabic layouts, tracked by its own flag.
     */
    private fun handleArabicShiftCase() {
        if (keyboardView != null) {
            isArabicShiftActive = if (!isArabicShiftActive) {
                keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.arabic_1_keys_layout_theme_1)
                true
            } else {
                keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.arabic_0_keys_layout_theme_1)
                false
            }
        }
    }

    /**
     * Writes the language choice with apply, which saves in the background; isEnglishActive in
     * memory is not changed, so settingUpTheme only sees the new choice after the next rebuild
     * reads the preferences.
     */
    private fun enableArabicKeyBoard() {
        mEditor = sharedPreferences!!.edit()
        mEditor!!.putBoolean("isEnglishActive", false)
        mEditor!!.putBoolean("isArabicActive", true)
        mEditor!!.apply()
        isEnglishShiftActive = false
        isArabicShiftActive = false
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.arabic_0_keys_layout_theme_1)
        }
    }

    /**
     * Mirror of enableArabicKeyBoard, saving English as the active language for the next rebuild
     * and showing the unshifted English layout now.
     */
    private fun enableEnglishForCurrentTheme() {
        mEditor = sharedPreferences!!.edit()
        mEditor!!.putBoolean("isEnglishActive", true)
        mEditor!!.putBoolean("isArabicActive", false)
        mEditor!!.apply()
        // The English _0 layout is unshifted, so both flags are cleared to match it.
        isEnglishShiftActive = false
        isArabicShiftActive = false
        if (keyboardView != null) {
            keyboardView!!.keyboard = ArabicKeyboard(this, R.xml.english_0_keys_layout_theme_1)
        }
    }

    /**
     * For example the character '5' has code 53, which maps to 53 - 48 + KEYCODE_0 and so yields
     * the key event for 5; codes outside enter and digits are committed as one character.
     */
    private fun sendKey(keyCode: Int) {
        if (keyCode == KEYCODE_ENTER) {
            keyDownUp(KeyEvent.KEYCODE_ENTER)
        }
        else if (keyCode >= 48 && keyCode <= 57) {
            // ASCII digits map onto KeyEvent.KEYCODE_0..KEYCODE_9
            keyDownUp(keyCode - 48 + KeyEvent.KEYCODE_0)
        }
        else {
            currentInputConnection.commitText(keyCode.toChar().toString(), 1)
        }
    }

    /**
     * Sends a down then an up event so the application sees one complete key press; it relies on
     * the caller, onKey, having found a non-null input connection.
     */
    private fun keyDownUp(keyEventCode: Int) {
        currentInputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode))
        currentInputConnection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyEventCode))
    }

    /**
     * Keys that output a text string instead of a code are ignored, and the swipe gestures below
     * also do nothing.
     */
    override fun onText(text: CharSequence) {}
    override fun swipeLeft() {}
    override fun swipeRight() {}
    override fun swipeDown() {}
    override fun swipeUp() {}

}

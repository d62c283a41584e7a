package com.evnotec.simplearabickeyboard.keyboard

import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.inputmethodservice.Keyboard
import android.view.inputmethod.EditorInfo
import com.evnotec.simplearabickeyboard.R
import com.evnotec.simplearabickeyboard.keyboard_service.MyInputMethodService

class ArabicKeyboard(context: Context?, xmlLayoutResId: Int) :
    Keyboard(context, xmlLayoutResId) {

    private var mEnterKey: Key? = null

    override fun createKeyFromXml(
        res: Resources,
        parent: Row,
        x: Int,
        y: Int,
        parser: XmlResourceParser
    ): Key {
        val key: Key = LatinKey(res, parent, x, y, parser)
        // The enter key's code is the newline character, and this key is kept for setImeOptions
        // to relabel. If several keys have that code, the last one wins.
        if (key.codes.get(0) == MyInputMethodService.KEYCODE_ENTER) {
            mEnterKey = key
        }
        return key
    }

    fun setImeOptions(res: Resources, options: Int) {
        // A layout without an enter key has nothing to relabel.
        if (mEnterKey == null) {
            return
        }
        // IME_FLAG_NO_ENTER_ACTION is kept in the masked value, so a field with that flag matches
        // no action branch and gets the plain enter icon.
        when (options and (EditorInfo.IME_MASK_ACTION or EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            EditorInfo.IME_ACTION_GO -> {
                mEnterKey?.iconPreview = null
                mEnterKey?.icon = null
                mEnterKey?.label = res.getText(R.string.label_go_key)
            }
            EditorInfo.IME_ACTION_NEXT -> {
                mEnterKey?.iconPreview = null
                mEnterKey?.icon = null
                mEnterKey?.label = res.getText(R.string.label_next_key)
            }
            EditorInfo.IME_ACTION_SEARCH -> {
                mEnterKey?.icon = res.getDrawable(R.drawable.sym_keyboard_search_holo_dark)
                mEnterKey?.label = null
            }
            EditorInfo.IME_ACTION_SEND -> {
                mEnterKey?.iconPreview = null
                mEnterKey?.icon = null
                mEnterKey?.label = res.getText(R.string.label_send_key)
            }
            else -> {
                mEnterKey?.icon = res.getDrawable(R.drawable.enter)
                mEnterKey?.label = null
            }
        }
    }

    class LatinKey(res: Resources, parent: Row, x: Int, y: Int, parser: XmlResourceParser) : Key(res, parent, x, y, parser) {
        // Shifts the touch area of the English symbols key up by 10 pixels
        override fun isInside(x: Int, y: Int): Boolean {
            // The key is tested at y - 10, so a touch up to 10 px below its drawn bottom edge
            // still counts as inside it.
            return super.isInside(x, if (codes[0] == MyInputMethodService.KEYCODE_ENGLISH_SYMBOLS) y - 10 else y)
        }
    }
}

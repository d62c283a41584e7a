package com.evnotec.simplearabickeyboard.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import com.evnotec.simplearabickeyboard.keyboard_service.MyInputMethodService
import org.robolectric.Shadows.shadowOf

/** Sets the system's input method state that the setup screens read. */
object Keyboards {
    const val OTHER = "com.example.other/.OtherIme"

    fun ours(context: Context) = "${context.packageName}/${MyInputMethodService::class.java.name}"

    /** Lists this keyboard among the enabled input methods, or lists none. */
    fun enable(context: Context, on: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val list = if (on) listOf(InputMethodInfo(context.packageName, MyInputMethodService::class.java.name, "keyboard", null)) else emptyList()
        shadowOf(imm).setEnabledInputMethodInfoList(list)
    }

    fun setDefault(context: Context, ime: String?) {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime)
    }

    /** Makes ime the default and sends the broadcast that the system sends for it. */
    fun switchTo(context: Context, ime: String?) {
        setDefault(context, ime)
        context.sendBroadcast(Intent(Intent.ACTION_INPUT_METHOD_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/*
 * Keeps four on/off flags (popUp, selected, enabled, finished) in one shared-preferences file.
 * Each flag has a no-argument overload that returns its key string, plus a context-taking getter
 * and setter. These all go through save, getBoolean and getPrefs, so every read and write reaches
 * the same file.
 */
package com.evnotec.simplearabickeyboard.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPrefs {

    companion object {

        private const val SHARED_PREFS_FILE_NAME = "Keyboard"
        private const val enabled = "enabled"
        private const val selected = "selected"
        private const val finished = "finished"
        private const val popUp = "popUp"

        fun getPopUp() = popUp

        fun getSelected() = selected
        fun getFinished() = finished

        fun getEnabled() = enabled

        /**
         * The overload with a Context reads the stored value, while the no-argument getPopUp()
         * returns only the key string.
         */
        fun getPopUp(context: Context): Boolean? = getBoolean(context, getPopUp())

        fun setPopUp(context: Context, popup: Boolean) {
            save(context, getPopUp(), popup)
        }

        fun getSelected(context: Context): Boolean? = getBoolean(
            context,
            getSelected()
        )

        fun setSelected(
            context: Context,
            select: Boolean
        ) {
            save(
                context,
                getSelected(),
                select
            )
        }

        fun getEnabled(
            context: Context
        ): Boolean? = getBoolean(
            context,
            getEnabled()
        )

        fun setEnabled(context: Context, select: Boolean) {
            save(context, getEnabled(), select)
        }

        fun getFinished(
            context: Context
        ): Boolean? = getBoolean(
            context,
            getFinished()
        )

        fun setFinished(
            context: Context,
            select: Boolean
        ) {
            save(
                context,
                getFinished(),
                select
            )
        }

        fun save(
            context: Context,
            key: String,
            value: Boolean
        ) {
            // commit() writes to storage synchronously, so the flag is saved before save returns.
            getPrefs(context).edit().putBoolean(key, value).commit()
        }

        fun getBoolean(
            context: Context,
            key: String
        ): Boolean {
            // A key that has never been saved reads as false, so the Boolean? getters get false
            // rather than null.
            return getPrefs(context).getBoolean(key, false)
        }

        fun getPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences(
                SHARED_PREFS_FILE_NAME,
                Context.MODE_MULTI_PROCESS
            )
        }
    }
}

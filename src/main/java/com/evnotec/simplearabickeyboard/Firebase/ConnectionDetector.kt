package com.evnotec.simplearabickeyboard.Firebase

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells the screens whether the device is online.
 */
class ConnectionDetector(private val context: Context) {

    /** True when the active network is connected. */
    val isInternetAvailable: Boolean
        get() {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }
}

/*
 * Reports whether the device's active network is connected, through the Application's
 * ConnectivityManager; isConnected is the same check under a second name.
 */
package com.common.core

import android.content.Context
import android.net.ConnectivityManager
import com.common.app.App

object NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        val manager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isConnected() = isNetworkAvailable()
}

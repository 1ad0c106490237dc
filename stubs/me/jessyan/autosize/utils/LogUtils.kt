/*
 * Stand-in for AndroidAutoSize's LogUtils (the library is not served): hands on to android.util.Log.
 */
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {

    @JvmStatic
    fun e(message: String?) {
        Log.e("AutoSize", message ?: "null")
    }
}

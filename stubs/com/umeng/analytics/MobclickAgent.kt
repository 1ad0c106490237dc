/*
 * Stand-in for the Umeng analytics SDK (not served): events are written to the log instead of being sent.
 */
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.i("MobclickAgent", "onEvent $eventId")
    }
}

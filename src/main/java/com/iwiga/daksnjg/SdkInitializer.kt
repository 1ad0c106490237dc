/*
 * Makes the SDK start happen once per process: the first initSdk call sets started and logs, and
 * every later call returns at once.
 */
package com.iwiga.daksnjg

import android.util.Log

/** Starts the third-party SDKs, which may run only after the user's consent; once per process. */
class SdkInitializer private constructor() {

    var started = false
        private set

    fun initSdk() {
        if (started) return
        started = true
        // The analytics and ad SDKs are stand-ins here (stubs/) and need no start-up call.
        Log.i("SdkInitializer", "SDKs started")
    }

    companion object {
        val instance = SdkInitializer()
    }
}

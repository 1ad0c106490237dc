/*
 * Sets up the process when it starts. It stores the Application for static access, registers the
 * activity lifecycle callbacks, restarts Koin with the app's modules and starts the SDKs only if
 * consent was already given. getInstance throws until onCreate has set instance.
 */
package com.common.app

import android.app.Application
import app.di.modules.modules
import com.androidx.utilcode.CoreAppActivityUtil
import com.iwiga.daksnjg.SdkInitializer
import common.privacy.core.PrivacyManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Registered in onCreate, before any activity of the process is created, so the callbacks
        // see every activity.
        registerActivityLifecycleCallbacks(CoreAppActivityUtil.getInstance())
        // One Koin per process; a new Application (as under test) replaces the last one's.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(modules)
        }
        // The SDKs start only after the user's consent (the splash screen asks on first start).
        if (PrivacyManager.isAgreed()) {
            SdkInitializer.instance.initSdk()
        }
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}

/*
 * Drives SplashActivity under Robolectric against the test server. On first start the consent
 * dialog must be answered: refusing finishes the screen and records no consent, while agreeing
 * starts the SDK. After consent, whether given now or stored earlier, the shared check expects the
 * agreement links, token and keys to be stored from the server. It then expects MainActivity to
 * open after about five seconds of main-looper time.
 */
package com.jf.calendar.skywhooping.ui.splash

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.androidx.utilcode.CoreMmkvUtils
import com.iwiga.daksnjg.SdkInitializer
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.MainActivity
import common.privacy.core.PrivacyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.ServerTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : ServerTest() {

    /**
     * Waits until every listed key has a non-empty stored value. It then checks three of them
     * against the server: the SDK list link is built from the server URL, the token is one of its
     * sessions, and the stored key is in its list keys.
     */
    private fun assertSyncedThenMain(splash: SplashActivity) {
        waitUntil {
            listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement", "login_token", "key_jisu", "huoshan_ak")
                .all { CoreMmkvUtils.getString(it).isNotEmpty() }
        }
        assertEquals("${server.url}protocol/sdk.html", CoreMmkvUtils.getString("sdk_list_agreement"))
        assertTrue(server.sessions.containsKey(CoreMmkvUtils.getString("login_token")))
        assertTrue(CoreMmkvUtils.getString("key_jisu") in server.listKeys)
        // With 4.9 s of idle nothing has started yet, and a further 0.2 s must start MainActivity.
        // The hand-off therefore falls between 4.9 and 5.1 s of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartAsksForConsent() {
        // With no stored consent the dialog shows, and its disagree button finishes this activity
        // without setting consent.
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(PrivacyManager.isAgreed())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Back returns true before any choice is made, and the dialog stays up for the agree click
        // that follows.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(PrivacyManager.isAgreed())
        assertTrue(SdkInitializer.instance.started)
        assertSyncedThenMain(splash)
    }

    @Test
    fun laterStartsGoStraightOn() {
        // Stored consent means no dialog is shown at all.
        PrivacyManager.setAgreed(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowDialog.getLatestDialog())
        assertSyncedThenMain(splash)
    }
}

/*
 * Tests SettingsActivity end to end against the ServerTest server. It covers the push switch, the
 * update check driven by server.versionInfo, the rows that start other screens, unregistering and
 * revoking with their timed exit, and logging in and out. Clicks go through click, which also
 * moves the main looper on by one second. Dialog texts are read from the latest dialog Robolectric
 * has recorded. logIn registers a token both on the server and in LoginHelper, so the app acts as
 * a logged-in user.
 */
package com.app.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import app.settings.store.PushSettings
import app.web.page.agreement.WebActivity
import com.account.core.LoginHelper
import com.androidx.utilcode.CoreMmkvUtils
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.nowaokealfg.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.ServerTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : ServerTest() {

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun click(activity: SettingsActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Advancing one second of looper time runs posted and briefly delayed work from the click
        // before the test looks at started activities, dialogs or toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * The server's sessions map links the token to the phone number. The unregister and revoke
     * test later waits for that entry to be removed.
     */
    private fun logIn(): String {
        val token = "t-1"
        server.sessions[token] = "13800138000"
        LoginHelper.onLogin("13800138000", token)
        return token
    }

    @Test
    fun pushSwitchShowsAndSavesThePushSetting() {
        // With the stored setting on, the switch must start checked and visible, and one click
        // must turn the stored setting off.
        PushSettings.getInstance().isEnabled = true
        val activity = open()
        val check = activity.findViewById<CheckBox>(R.id.iv_check)
        assertTrue(check.isChecked)
        assertTrue(check.isShown)
        check.performClick()
        assertFalse(PushSettings.getInstance().isEnabled)
    }

    @Test
    fun updateCheckFollowsTheServersVersion() {
        val activity = open()
        // A full reply with a higher versionId shows the update dialog, with the version shown
        // after a V prefix and the versionBody as the dialog content.
        server.versionInfo = """{"versionId":"1.2.0","versionBody":"修复了记账问题","downloadUrl":"${server.url}app.apk","mustUpdate":false}"""
        click(activity, R.id.rl_update)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本 V1.2.0", dialogText(R.id.tv_dialog_title))
        assertEquals("修复了记账问题", dialogText(R.id.tv_dialog_content))
        ShadowDialog.getLatestDialog().dismiss()

        // A reply carrying only versionId still brings up the dialog, so the other fields are
        // optional.
        server.versionInfo = """{"versionId":"1.3.0"}"""
        click(activity, R.id.rl_update)
        waitUntil { dialogText(R.id.tv_dialog_title) == "发现新版本 V1.3.0" }
        ShadowDialog.getLatestDialog().dismiss()

        // A versionId equal to the app's own 1.0.0 produces the up-to-date toast instead of a
        // dialog.
        server.versionInfo = """{"versionId":"1.0.0","versionBody":"","downloadUrl":"","mustUpdate":false}"""
        click(activity, R.id.rl_update)
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }

    @Test
    fun rowsOpenFeedbackAboutAndTheAgreementPages() {
        val activity = open()
        click(activity, R.id.rl_yjfk)
        // The feedback row passes its own title, 意见反馈, which differs from the 投诉举报 title the home
        // report card sends.
        val feedback = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        assertEquals("意见反馈", feedback.getStringExtra("title"))
        click(activity, R.id.rl_gywm)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Each agreement row reads its page address from CoreMmkvUtils under its key. The started
        // intent is then replayed into a real WebActivity to check that the WebView loads exactly
        // that address.
        val pages = mapOf(
            R.id.rl_ys to "privacy_agreement", R.id.rl_invite to "user_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement"
        )
        for ((row, key) in pages) {
            CoreMmkvUtils.set(key, "${server.url}protocol/$key.html")
            click(activity, row)
            val intent = shadowOf(activity).nextStartedActivity
            val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            val loaded = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("${server.url}protocol/$key.html", loaded)
        }
    }

    @Test
    fun unregisterAndRevokeEndTheSessionAfterThreeSeconds() {
        // Both flows run in one test, and each starts with a fresh login, push turned on and a new
        // activity.
        for (flow in listOf("unregister", "revoke")) {
            val token = logIn()
            PushSettings.getInstance().isEnabled = true
            val activity = open()
            if (flow == "unregister") {
                click(activity, R.id.rl_account_unregist)
                // Unregister asks twice: the first confirm brings up a second dialog titled 再次确认,
                // and only its confirm unregisters. Revoke needs a single confirm.
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
                assertEquals("再次确认", dialogText(R.id.tv_dialog_title))
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
                assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            } else {
                click(activity, R.id.rl_delete_user)
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
                assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
            }
            // The confirm clicks do not advance the clock. So the screen must still be open 2.9 s
            // after the final confirm and must be finishing by 3.1 s, which pins the exit delay
            // between those two times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
            assertFalse(activity.isFinishing)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            assertTrue(activity.isFinishing)
            // The exit also logs the user out, clears the stored login_token and turns push off.
            // The server-side session is checked with a wait, since it ends separately.
            assertFalse(LoginHelper.isLogin())
            assertEquals("", CoreMmkvUtils.getString("login_token"))
            assertFalse(PushSettings.getInstance().isEnabled)
            waitUntil { !server.sessions.containsKey(token) }
        }
    }

    @Test
    fun loginAndLogoutFromSettings() {
        val activity = open()
        click(activity, R.id.iv_user_img)
        // Tapping the avatar while logged out starts LoginActivity for a result, with request code
        // 100.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        assertEquals(100, started.requestCode)

        // The login result arrives with code 200 after logIn. The screen then shows the phone
        // number with the middle four digits hidden, so 13800138000 becomes 138****8000, and the
        // logout button becomes visible.
        logIn()
        shadowOf(activity).receiveResult(started.intent, 200, Intent())
        assertEquals("138****8000", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_logout).visibility)

        // Logging out clears login_phone and puts the tap-the-avatar prompt back in place of the
        // number.
        click(activity, R.id.tv_logout)
        assertFalse(LoginHelper.isLogin())
        assertEquals("", CoreMmkvUtils.getString("login_phone"))
        assertEquals("点击头像登录", activity.findViewById<TextView>(R.id.tv_phone).text.toString())
    }
}

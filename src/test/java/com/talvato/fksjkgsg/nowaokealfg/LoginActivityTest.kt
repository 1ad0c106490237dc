/*
 * Walks LoginActivity through an SMS login against the test server. A ten-digit number is refused
 * with a toast before any request. An eleven-digit number gets a code sent, and a wrong code
 * leaves the user logged out. The right code finishes the activity with result 200 and stores the
 * phone and a token that the server maps to that number.
 */
package com.talvato.fksjkgsg.nowaokealfg

import android.widget.EditText
import android.widget.TextView
import com.account.core.LoginHelper
import com.androidx.utilcode.CoreMmkvUtils
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.ServerTest

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ServerTest() {

    @Test
    fun logsInWithTheSmsCode() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        val code = activity.findViewById<EditText>(R.id.et_code)

        phone.setText("1380013800")
        activity.findViewById<TextView>(R.id.tv_get_code).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        phone.setText("13800138000")
        activity.findViewById<TextView>(R.id.tv_get_code).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        val sent = server.smsCodeFor("13800138000")!!

        // Picks a wrong code that surely differs from the one sent: 222222 when the sent code is
        // 111111, and 111111 otherwise.
        code.setText(if (sent == "111111") "222222" else "111111")
        activity.findViewById<TextView>(R.id.tv_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(LoginHelper.isLogin())

        // The code read from the server is the only one that may log in.
        code.setText(sent)
        activity.findViewById<TextView>(R.id.tv_login).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(200, shadowOf(activity).resultCode)
        assertTrue(LoginHelper.isLogin())
        assertEquals("13800138000", CoreMmkvUtils.getString("login_phone"))
        assertEquals("13800138000", server.sessions[CoreMmkvUtils.getString("login_token")])
    }
}

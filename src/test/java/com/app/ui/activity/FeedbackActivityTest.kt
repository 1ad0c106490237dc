/*
 * Tests FeedbackActivity against the ServerTest server. The title comes from the "title" extra,
 * and the phone and content fields are checked before anything is sent. A valid form posts a
 * single feedback, whose fields are then read back from the server's record. The second test opens
 * the contact dialog, checks that its copy button puts the number on the clipboard, and checks
 * that the close icon dismisses the dialog.
 */
package com.app.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.ServerTest

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest : ServerTest() {

    /**
     * Every test opens the screen with the same title extra that the home screen's report card
     * passes.
     */
    private fun open() = Robolectric.buildActivity(
        FeedbackActivity::class.java,
        Intent().putExtra("title", "投诉举报")
    ).setup().get()

    @Test
    fun sendsFeedbackToTheServer() {
        val activity = open()
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val commit = activity.findViewById<TextView>(R.id.tv_commit)

        // A seven-digit number fails the phone check on its own, so only the bad-number toast
        // appears.
        activity.findViewById<EditText>(R.id.et_phone).setText("1380013")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        // Content made only of spaces counts as empty, even when the phone number is valid.
        activity.findViewById<EditText>(R.id.et_idea).setText("   ")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // rb_qt is the choice that is sent as feedbackType 99. The content's surrounding spaces
        // are trimmed before sending, so the server receives the text without them.
        activity.findViewById<RadioButton>(R.id.rb_qt).isChecked = true
        activity.findViewById<EditText>(R.id.et_idea).setText(" 日历打不开 ")
        commit.performClick()
        // The test waits for the screen to finish. Only after that are the single stored feedback
        // and the thank-you toast checked.
        waitUntil { activity.isFinishing }

        val sent = server.feedbacks.single()
        assertEquals("日历打不开", sent.get("content").asString)
        assertEquals("13800138000", sent.get("contactInformation").asString)
        assertEquals(99, sent.get("feedbackType").asInt)
        // appSource and appVersion are fixed values sent by the app. deviceId only has to be
        // non-empty.
        assertEquals("tmrl", sent.get("appSource").asString)
        assertEquals("1.0.0", sent.get("appVersion").asString)
        assertTrue(sent.get("deviceId").asString.isNotEmpty())
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.iv_dialog_close).performClick()
        assertTrue(!dialog.isShowing)
    }
}

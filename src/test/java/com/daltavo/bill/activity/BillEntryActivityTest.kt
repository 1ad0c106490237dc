/*
 * Drives BillEntryActivity, the screen that adds or edits one bill, against the stub server and
 * the local cache. A BillEvents subscriber is registered on the default EventBus before each test
 * and unregistered after it, so tests can wait on the BillChangeEvent tags that the screen posts.
 * Tests fill the category grid, amount, date and label dialogs and press save. They then check the
 * server store, the cache, the posted tags and how the form resets or returns its result.
 */
package com.daltavo.bill.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.account.core.LoginHelper
import com.app.core.bill.BillCache
import com.daltavo.bill.activity.bean.SingleBillBean
import com.jf.calendar.skywhooping.R
import com.shawnlin.numberpicker.NumberPicker
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.BillStore
import testutil.ServerTest
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Records the tag of every BillChangeEvent in posting order; an instance receives events only
 * while registered with EventBus.
 */
class BillEvents {
    val tags = ArrayList<Int>()

    @Subscribe
    fun on(event: BillChangeEvent) {
        tags.add(event.tag)
    }
}

@RunWith(RobolectricTestRunner::class)
class BillEntryActivityTest : ServerTest() {

    private val events = BillEvents()

    @Before
    fun listen() = EventBus.getDefault().register(events)

    @After
    fun stopListening() = EventBus.getDefault().unregister(events)

    /**
     * The token is added to the server sessions before login, so requests made with it resolve to
     * the test user.
     */
    private fun logIn(token: String = "t-1") {
        server.sessions[token] = "13800138000"
        LoginHelper.onLogin("13800138000", token)
    }

    private fun open(intent: Intent = Intent()) =
        Robolectric.buildActivity(BillEntryActivity::class.java, intent).setup().get()

    private fun text(activity: BillEntryActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Always reads the most recent dialog, so once a nested dialog opens it no longer reaches the
     * outer one.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    private fun pickCategory(activity: BillEntryActivity, position: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.rv_bill_items)
        // Idles the main looper so the grid has bound its items before a position is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun addsABillOnTheServerAndResetsTheForm() {
        logIn()
        val activity = open()
        // Position 2 is 交通, as the saved bill shows.
        pickCategory(activity, 2)
        activity.findViewById<EditText>(R.id.tv_bill_amount).setText("12.5")

        activity.findViewById<View>(R.id.tv_time).performClick()
        (dialogView(R.id.year) as NumberPicker).value = 2026
        (dialogView(R.id.month) as NumberPicker).value = 3
        (dialogView(R.id.day) as NumberPicker).value = 7
        dialogView(R.id.tv_confirm).performClick()
        // The field shows the picked date in 年月日 form, while billDate keeps it as yyyy-MM-dd.
        assertEquals("2026年03月07日", text(activity, R.id.tv_time))
        assertEquals("2026-03-07", activity.billDate)

        activity.findViewById<View>(R.id.tv_remark).performClick()
        val labelDialog = ShadowDialog.getLatestDialog()
        // labelDialog keeps a handle on the label dialog itself. Clicking et_label_content opens a
        // nested input dialog that dialogView now reaches, and confirming it returns to
        // labelDialog.
        labelDialog.findViewById<View>(R.id.tv_label).performClick()
        labelDialog.findViewById<View>(R.id.et_label_content).performClick()
        (dialogView(R.id.et_label_input) as EditText).setText("出差")
        dialogView(R.id.tv_confirm).performClick()
        labelDialog.findViewById<EditText>(R.id.et_remark).setText("打车")
        labelDialog.findViewById<View>(R.id.tv_confirm).performClick()
        // The remark field shows the tag followed by the remark.
        assertEquals("出差打车", text(activity, R.id.tv_remark))

        activity.findViewById<View>(R.id.tv_save).performClick()
        // Tag 100 is posted once the save completes, so waiting on it puts the server checks after
        // the request.
        waitUntil { events.tags.contains(100) }
        val bill = server.bills.of("13800138000").single()
        assertEquals("交通", bill.billName)
        // 12.5 is stored scaled to two decimals.
        assertEquals(BigDecimal("12.50"), bill.billAmount)
        assertEquals("2026-03-07", bill.billDate)
        assertEquals(2, bill.billType)
        assertEquals("支出", bill.billTypeName)
        assertEquals("打车", bill.remarks)
        assertEquals("出差", bill.tagName)

        // After a save the form resets: today's date as yyyy-MM-dd, 餐饮 as the name, 0 as the
        // amount, the first category icon selected and the third not, and an empty tag.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), text(activity, R.id.tv_time))
        assertEquals("餐饮", text(activity, R.id.tv_bill_name))
        assertEquals("0", text(activity, R.id.tv_bill_amount))
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_bill_items)
        val icon = { position: Int ->
            val view = grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.iv_bill_icon)
            shadowOf(view.drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.ic_bill_out_select, R.drawable.ic_bill_out), listOf(icon(0), icon(2)))
        assertEquals("", activity.tagName)
    }

    @Test
    fun expiredTokenLogsOutAndOtherErrorsAreShown() {
        // Token gone has no server session, so the save is rejected: tag -1 is posted and
        // user/logout is sent.
        LoginHelper.onLogin("13800138000", "gone")
        val activity = open()
        activity.findViewById<EditText>(R.id.tv_bill_amount).setText("8")
        activity.findViewById<View>(R.id.tv_save).performClick()
        // the logout request reads the stored token when it is sent: let it go before the next login
        waitUntil { events.tags.contains(-1) && server.calls.contains("user/logout") }
        assertFalse(LoginHelper.isLogin())

        logIn()
        // billId 999 is not in the store, so the not-found message is toasted and the screen stays
        // open.
        val edit = open(Intent().putExtra("billId", 999L).putExtra("billDate", "2026-03-07").putExtra("billAmount", "5"))
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "账单不存在" }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun addsABillToTheLocalCacheWhenLoggedOut() {
        // While logged out, two openings save 30 at position 0, 餐饮, and 12.5 at position 8, 工资.
        for (amount in listOf("30", "12.5")) {
            val activity = open()
            pickCategory(activity, if (amount == "30") 0 else 8)
            activity.findViewById<EditText>(R.id.tv_bill_amount).setText(amount)
            activity.findViewById<View>(R.id.tv_save).performClick()
        }
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Both land in one month entry keyed by today's yyyy-MM and in a single day entry holding
        // both bills, with totals formatted to two decimals.
        val month = BillCache.getDailyBills()!!.single()
        assertEquals(today.substring(0, 7), month.date)
        assertEquals(1, month.billType)
        val home = month.jzHomeBillBean!!
        assertEquals("30.00", home.totalExpenditureAmount)
        assertEquals("12.50", home.totalIncomeAmount)
        val day = home.dailyBillDetailList!!.single()
        assertEquals(today, day.billDate)
        assertEquals("30.00", day.expenditureAmount)
        assertEquals("12.50", day.incomeAmount)
        assertEquals(listOf("餐饮", "工资"), day.userAccountBooks!!.map { it.billName })
    }

    @Test
    fun editsABillAndReturnsIt() {
        logIn()
        val bills = server.bills.of("13800138000")
        // Bill 7 in day group 3, with remark 衣服 and tag 周末; the extras below carry the same
        // values.
        bills.add(BillStore.Bill(7, 3, "购物", BigDecimal("20.00"), "2026-03-07", 2, "支出", 1, "衣服", "周末"))
        val activity = open(
            Intent().putExtra("billId", 7L).putExtra("dailyBillId", 3L).putExtra("billTypeName", "支出")
                .putExtra("billName", "购物").putExtra("billAmount", "20.00").putExtra("billDate", "2026-03-07")
                .putExtra("remarks", "衣服").putExtra("tagName", "周末").putExtra("billType", 2)
                .putExtra("accountType", "标准账本").putExtra("chooseMonth", "2026-03")
        )
        assertEquals("购物", text(activity, R.id.tv_bill_name))
        assertEquals("20.00", text(activity, R.id.tv_bill_amount))
        assertEquals("2026-03-07", text(activity, R.id.tv_time))
        // Tag then remark, the same order the label dialog produces.
        assertEquals("周末衣服", text(activity, R.id.tv_remark))

        activity.findViewById<EditText>(R.id.tv_bill_amount).setText("25")
        activity.findViewById<View>(R.id.tv_save).performClick()
        // Editing finishes the screen instead of resetting the form.
        waitUntil { activity.isFinishing }
        assertEquals(BigDecimal("25.00"), bills.single().billAmount)
        // Result code 100 and the edited bean are returned. The bean's billAmount is the typed
        // text 25, while the server stores 25.00.
        assertEquals(100, shadowOf(activity).resultCode)
        val returned = shadowOf(activity).resultIntent.getSerializableExtra("singleBillBean") as SingleBillBean
        assertEquals(7L, returned.id)
        assertEquals("25", returned.billAmount)
    }
}

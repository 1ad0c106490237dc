/*
 * Drives StatisticsFragment, hosted in an activity by host(), against the stub server from
 * ServerTest and the local BillCache. Tests seed server bills with bill() after logIn(), or cache
 * entries while logged out, then open the fragment and wait for a visible total. They check the
 * totals, the foldable month list, the line and pie charts, the month dialog, chart popups,
 * deletes, the login upload and token expiry. One test exercises DateRangePickerDialog on its own.
 * The host activity is kept in activity so that started activities and results can be checked
 * through its shadow.
 */
package com.daltavo.app.bill

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.view.dialog.date.DateRangePickerDialog
import com.account.core.LoginHelper
import com.androidx.utilcode.CoreMmkvUtils
import com.app.core.bill.BillCache
import com.daltavo.bill.activity.BillEntryActivity
import com.daltavo.bill.activity.bean.SingleBillBean
import com.shawnlin.numberpicker.NumberPicker
import com.talvato.fksjkgsg.nowaokealfg.LoginActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.BillStore
import stub.server.StubServer
import testutil.ServerTest
import testutil.destroyHosts
import testutil.host
import java.math.BigDecimal
import java.time.LocalDate
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class StatisticsFragmentTest : ServerTest() {

    /**
     * First day of the current month; every bill() date is a day of it.
     */
    private val month = LocalDate.now().withDayOfMonth(1)
    /**
     * Gives each seeded bill a distinct id, starting at 100 and rising by one per call.
     */
    private var nextId = 100L

    /**
     * The session is registered on the stub server before the app logs in with the same token, so
     * requests resolve to the test user's store.
     */
    private fun logIn() {
        server.sessions["t-1"] = "13800138000"
        LoginHelper.onLogin("13800138000", "t-1")
    }

    /** A bill on the server: day of this month, name, amount, type 1 income / 2 expense. */
    private fun bill(day: Int, name: String, amount: String, type: Int = 2, tag: String? = null) {
        // LocalDate prints yyyy-MM-dd. The second Bill field, 1000 + day, is shared by all bills
        // seeded on the same day.
        val date = month.withDayOfMonth(day).toString()
        server.bills.of("13800138000").add(
            BillStore.Bill(nextId++, 1000L + day, name, BigDecimal(amount), date, type, if (type == 1) "收入" else "支出", 1, null, tag)
        )
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Set by open(); the add, edit and login checks read started activities and deliver results
     * through its shadow.
     */
    private lateinit var activity: AppCompatActivity

    private fun open(): StatisticsFragment {
        val fragment = StatisticsFragment()
        activity = host(fragment)
        return fragment
    }

    private fun openLoaded(): View {
        // requireView throws unless host() has already created the fragment's view.
        val view = open().requireView()
        // the balance is written last, when both statistics have come
        waitUntil { text(view, R.id.tv_balance) != "0.00" }
        return view
    }

    private fun row(view: View, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return view.findViewById<RecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Sends one event stamped now, so a DOWN alone starts a press that a later UP or idle time
     * ends.
     */
    private fun touch(chart: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun monthViewShowsTheServersBillsTotalsAndCharts() {
        logIn()
        // Expense is 20 + 5.5 + 100 + 800 + 60 + 40 = 1025.50 and income is 3000, so the balance
        // is 3000 − 1025.50 = 1974.50.
        bill(1, "餐饮", "20"); bill(1, "交通", "5.5"); bill(2, "购物", "100")
        bill(2, "工资", "3000", 1); bill(3, "住房", "800"); bill(3, "娱乐", "60"); bill(3, "医疗", "40")
        val fragment = open()
        val view = fragment.requireView()
        waitUntil { text(view, R.id.tv_amount_in) != "0.00" }
        assertEquals("1025.50", text(view, R.id.tv_amount_out))
        assertEquals("3000.00", text(view, R.id.tv_amount_in))
        assertEquals("1974.50", text(view, R.id.tv_balance))

        val list = view.findViewById<RecyclerView>(R.id.rv_month_bill)
        // Three days hold seven bills, ten rows with the day rows, but only the first five show
        // while folded.
        assertEquals(5, list.adapter!!.itemCount)
        view.findViewById<View>(R.id.tv_unfold).performClick()
        assertEquals(10, list.adapter!!.itemCount)
        // The fold label changes to 收起全部 while the list is unfolded.
        assertEquals("收起全部", text(view, R.id.tv_unfold))
        view.findViewById<View>(R.id.tv_unfold).performClick()
        assertEquals(5, list.adapter!!.itemCount)

        val line = view.findViewById<LineChart>(R.id.line_chart).data.dataSet
        // One entry per day of the month; entry 0 is day 1, 20 + 5.5 = 25.5.
        assertEquals(month.lengthOfMonth(), line.entries.size)
        assertEquals(25.5f, line.entries[0].y)
        val pie = view.findViewById<PieChart>(R.id.circle_chart).data.dataSet
        // Five names, largest expense first: 800, 100, 60, 40, 20. 交通 at 5.5, the smallest, is not
        // among them.
        assertEquals(listOf("住房", "购物", "娱乐", "医疗", "餐饮"), pie.entries.map { it.label })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.nv_data).visibility)
    }

    @Test
    fun expenseIncomeSwitchRedrawsChartsAndTypes() {
        logIn()
        bill(1, "餐饮", "20"); bill(2, "工资", "3000", 1); bill(3, "奖金", "500", 1)
        val view = openLoaded()
        // Switching to income keeps both totals, 3500 = 3000 + 500, but redraws the charts and the
        // type list from income bills only.
        view.findViewById<View>(R.id.ly_in).performClick()
        assertEquals("20.00", text(view, R.id.tv_amount_out))
        assertEquals("3500.00", text(view, R.id.tv_amount_in))
        // Entry 1 is day 2, where the 3000 income sits.
        assertEquals(3000f, view.findViewById<LineChart>(R.id.line_chart).data.dataSet.entries[1].y)
        assertEquals(listOf("工资", "奖金"), view.findViewById<PieChart>(R.id.circle_chart).data.dataSet.entries.map { it.label })
        assertEquals(2, view.findViewById<RecyclerView>(R.id.ry_type).adapter!!.itemCount)
        view.findViewById<View>(R.id.ly_out).performClick()
        assertEquals(listOf("餐饮"), view.findViewById<PieChart>(R.id.circle_chart).data.dataSet.entries.map { it.label })
    }

    @Test
    fun anotherMonthIsPickedWithTheMonthDialog() {
        logIn()
        val last = month.minusMonths(1)
        // Added directly, with id 1 and day group 1, on day 5 of last month, so only a load of the
        // picked month can show it.
        server.bills.of("13800138000").add(
            BillStore.Bill(1, 1, "餐饮", BigDecimal("42"), last.withDayOfMonth(5).toString(), 2, "支出", 1, null, null)
        )
        val view = open().requireView()
        view.findViewById<View>(R.id.tv_time).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.year).value = last.year
        dialog.findViewById<NumberPicker>(R.id.month).value = last.monthValue
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("${last.year}年${last.monthValue}月", text(view, R.id.tv_time))
        // Entry 4 is day 5; 42 there shows that the picked month has loaded.
        waitUntil { view.findViewById<LineChart>(R.id.line_chart).data.dataSet.entries.getOrNull(4)?.y == 42f }
        assertEquals("42.00", text(view, R.id.tv_amount_out))
        // The line has as many entries as the picked month has days.
        assertEquals(last.lengthOfMonth(), view.findViewById<LineChart>(R.id.line_chart).data.dataSet.entries.size)
    }

    @Test
    fun dateRangeDialogChecksTheRange() {
        // The dialog needs only a live activity, not the fragment or a login.
        val dialog = DateRangePickerDialog(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        var picked: Pair<String, String>? = null
        dialog.setOnDateRangeSelectedListener(object : DateRangePickerDialog.OnDateRangeSelectedListener {
            override fun onDateRangeSelected(startDate: String, endDate: String) {
                picked = startDate to endDate
            }
        })
        dialog.show()
        // Opens the start or end wheels and sets their year, month and day.
        fun pick(endLabel: Boolean, y: Int, m: Int, d: Int) {
            dialog.findViewById<View>(if (endLabel) R.id.tv_end_time else R.id.tv_start_time).performClick()
            // as a wheel scrolled by hand, which reports the new value to the dialog
            val scroll = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            scroll.isAccessible = true
            for ((id, value) in listOf(R.id.year to y, R.id.month to m, R.id.day to d)) {
                val picker = dialog.findViewById<NumberPicker>(id)
                // Moving first to a neighbouring value makes the next call a real change of value.
                // The neighbour is one below, or one above at the minimum, so day 1 with minimum 1
                // goes to 2 and then back to 1.
                picker.value = if (value > picker.minValue) value - 1 else value + 1
                // setValueInternal is private, so it is reached through reflection.
                scroll.invoke(picker, value, true)
            }
        }
        // Start and end are both 2025-03-10, and an end that is not after the start is refused
        // with a toast.
        pick(false, 2025, 3, 10); pick(true, 2025, 3, 10)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast())
        // 2025-03-10 to 2026-04-10 spans more than twelve months and is refused with the second
        // toast.
        pick(true, 2026, 4, 10)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择间隔小于12个月时间", ShadowToast.getTextOfLatestToast())
        // 2025-03-10 to 2025-06-01 passes both checks, so the listener gets both dates as
        // yyyy-MM-dd and the dialog closes.
        pick(true, 2025, 6, 1)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("2025-03-10" to "2025-06-01", picked)
        assertFalse(dialog.isShowing)
        // a range the caller presets is what confirm returns
        dialog.show()
        dialog.setDateRange("2024-12-01", "2025-01-31")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("2024-12-01" to "2025-01-31", picked)
    }

    @Test
    fun tapAndLongPressOnAPointShowTheAmount() {
        logIn()
        bill(1, "餐饮", "20.5")
        val fragment = StatisticsFragment()
        host(fragment)
        val view = fragment.requireView()
        waitUntil { text(view, R.id.tv_balance) != "0.00" }
        val chart = view.findViewById<LineChart>(R.id.line_chart)
        shadowOf(Looper.getMainLooper()).idle()
        // Pixel x of the point nearest the left edge, day 1.
        val x = chart.getHighlightByTouchPoint(0f, 10f)!!.xPx

        touch(chart, MotionEvent.ACTION_DOWN, x, 10f)
        touch(chart, MotionEvent.ACTION_UP, x, 10f)
        // A tap shows hintPopup with the day's amount, and three seconds of main looper time hide
        // it again.
        waitUntil { fragment.hintPopup?.isShowing == true }
        assertEquals("20.50", text(fragment.hintPopup!!.contentView, R.id.tv_amount))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(fragment.hintPopup!!.isShowing)

        // Cleared so that the check below sees only the requests made by the long press.
        server.calls.clear()
        touch(chart, MotionEvent.ACTION_DOWN, x, 10f)
        // Holding the press for a second with no UP makes it a long press. The popup then shows
        // after exactly one bill/list request, and releasing hides it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { fragment.hintPopup?.isShowing == true }
        assertEquals(listOf("bill/list"), server.calls)
        touch(chart, MotionEvent.ACTION_UP, x, 10f)
        assertFalse(fragment.hintPopup!!.isShowing)
    }

    @Test
    fun deletesABillAndADayOnTheServer() {
        logIn()
        bill(2, "餐饮", "20"); bill(2, "交通", "5"); bill(1, "购物", "100")
        val view = openLoaded()
        // Row 1 is 餐饮 under day 2's row; deleting it leaves 5 + 100 = 105 and the server keeps 交通
        // and 购物.
        row(view, 1).findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { text(view, R.id.tv_amount_out) == "105.00" }
        assertEquals(listOf("交通", "购物"), server.bills.of("13800138000").map { it.billName })
        // Row 0 is day 2's row; deleting it removes 交通 together with the day.
        row(view, 0).findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { text(view, R.id.tv_amount_out) == "100.00" }
        assertEquals(listOf("购物"), server.bills.of("13800138000").map { it.billName })
    }

    @Test
    fun deletesABillAndADayInTheLocalCache() {
        // Saves a logged-out expense straight into BillCache.
        fun local(day: Int, name: String, amount: String) = BillCache.saveBill(SingleBillBean().apply {
            billName = name; billAmount = amount; billDate = month.withDayOfMonth(day).toString(); billTypeName = "支出"
        })
        local(2, "餐饮", "20"); local(2, "交通", "5"); local(1, "购物", "100")
        val view = open().requireView()
        shadowOf(Looper.getMainLooper()).idle()
        // Same layout as with server data: two day rows and three bills.
        assertEquals(5, view.findViewById<RecyclerView>(R.id.rv_month_bill).adapter!!.itemCount)
        row(view, 1).findViewById<View>(R.id.iv_delete).performClick()
        // A lambda, so each call reads the cache again after the latest delete; the cache keeps
        // one month entry.
        val home = { BillCache.getDailyBills()!!.single().jzHomeBillBean!! }
        assertEquals("105.00", home().totalExpenditureAmount)
        // Days come newest first, so entry 0 is day 2, which now holds only 交通's 5.
        assertEquals("5.00", home().dailyBillDetailList!![0].expenditureAmount)
        row(view, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("100.00", home().totalExpenditureAmount)
        // Only day 1's row and 购物 remain.
        assertEquals(2, view.findViewById<RecyclerView>(R.id.rv_month_bill).adapter!!.itemCount)
    }

    @Test
    fun loggedOutShowsTheCacheAndUploadsItAfterLogin() {
        BillCache.saveBill(SingleBillBean().apply {
            billName = "餐饮"; billAmount = "18"; billDate = month.withDayOfMonth(1).toString(); billTypeName = "支出"
        })
        val view = open().requireView()
        // Logged out, the totals stay 0.00 and the empty-data layout shows, while the list still
        // holds the cached day row and bill.
        assertEquals("0.00", text(view, R.id.tv_amount_out))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ly_no_data).visibility)
        assertEquals(2, view.findViewById<RecyclerView>(R.id.rv_month_bill).adapter!!.itemCount)

        view.findViewById<View>(R.id.tv_login).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        logIn()
        org.greenrobot.eventbus.EventBus.getDefault().post(com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent(1))
        // Result code 200 for the login request, delivered after logging in and posting tag 1,
        // uploads the cached bill. The server then holds it and the cache is emptied.
        shadowOf(activity).receiveResult(login.intent, 200, Intent())
        // the login's own reload and the upload's reload race; both end on the uploaded bills
        waitUntil { text(view, R.id.tv_amount_out) == "18.00" && view.findViewById<View>(R.id.nv_data).visibility == View.VISIBLE }
        assertEquals(listOf("餐饮"), server.bills.of("13800138000").map { it.billName })
        assertTrue(BillCache.getDailyBills()!!.isEmpty())
    }

    @Test
    fun aLoginWithNoCachedBillsLoadsTheServersBills() {
        val view = open().requireView()
        logIn()
        bill(1, "餐饮", "20")
        org.greenrobot.eventbus.EventBus.getDefault().post(com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent(1))
        waitUntil { text(view, R.id.tv_amount_out) == "20.00" }
    }

    @Test
    fun leavingWhileTheMonthLoadsIsNoCrash() {
        logIn()
        val answer = CountDownLatch(1)
        // bill/month stays blocked on the latch until finally releases it, so the hosts are
        // destroyed while the request is still open and the 500 reply arrives only afterwards.
        server.route("bill/month") { answer.await(); StubServer.Reply(500, "稍后再试", null) }
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Collects anything thrown on this thread so that the assertion below reports it; the
        // previous handler is restored in finally.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            open()
            waitUntil { server.calls.contains("bill/month") }
            destroyHosts()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            answer.countDown()
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun expiredTokenClearsTheLoginAndLogsOut() {
        // Token unknown has no session on the stub server, so the first load is rejected. The
        // fragment must then call user/logout, clear the login and the stored token, and show the
        // toast.
        LoginHelper.onLogin("13800138000", "unknown")
        open()
        waitUntil { server.calls.contains("user/logout") }
        assertFalse(LoginHelper.isLogin())
        assertEquals("", CoreMmkvUtils.getString("login_token"))
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addAndEditOpenTheBillEntryScreen() {
        logIn()
        bill(1, "餐饮", "20")
        val view = openLoaded()
        view.findViewById<View>(R.id.iv_add_bill).performClick()
        assertEquals(BillEntryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Row 1 is the 餐饮 bill under day 1's row.
        row(view, 1).findViewById<View>(R.id.ll_detail).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BillEntryActivity::class.java.name, edit.intent.component!!.className)
        assertEquals("餐饮", edit.intent.getStringExtra("billName"))
        // The amount is passed with two decimals, 20.00 from the seeded 20.
        assertEquals("20.00", edit.intent.getStringExtra("billAmount"))
        // Added on the server before the result, so 27 = 20 + 7 proves that delivering the result
        // reloads the month without showing any toast.
        bill(2, "交通", "7")
        shadowOf(activity).receiveResult(edit.intent, 100, Intent())
        waitUntil { text(view, R.id.tv_amount_out) == "27.00" }
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}

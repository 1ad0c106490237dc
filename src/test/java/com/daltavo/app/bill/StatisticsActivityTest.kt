/*
 * Drives StatisticsActivity under Robolectric against the stub server from ServerTest, checking
 * month totals, the pie and line charts, the month picker, chart popups, deletes, the bill entry
 * screen and the logged-out cache. Each test first seeds data, either server bills through bill()
 * after logIn() or BillCache entries. It then builds the activity with open(), which also stores
 * the controller that close() tears down after every test. Loading is asynchronous, so tests wait
 * on a visible value such as the balance or expense total before asserting, and idle the main
 * looper before reading list rows.
 */
package com.daltavo.app.bill

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.account.core.LoginHelper
import com.app.core.bill.BillCache
import com.daltavo.bill.activity.BillEntryActivity
import com.daltavo.bill.activity.bean.SingleBillBean
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.jf.calendar.skywhooping.R
import com.shawnlin.numberpicker.NumberPicker
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import com.talvato.fksjkgsg.nowaokealfg.LoginActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.server.BillStore
import testutil.ServerTest
import java.math.BigDecimal
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest : ServerTest() {

    /**
     * First day of the current month; bill() replaces only the day, so every seeded date falls in
     * the month the screen opens on unless another month is passed.
     */
    private val month = LocalDate.now().withDayOfMonth(1)
    /**
     * Gives each seeded bill a distinct id, starting at 100 and rising by one per call.
     */
    private var nextId = 100L
    private lateinit var controller: ActivityController<StatisticsActivity>

    /**
     * Needs open() to have run in the test, since controller is lateinit and reading it before
     * assignment throws.
     */
    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /**
     * Registers token t-1 for the test user on the stub server before logging the app in with the
     * same pair, so authenticated requests resolve to that user's bill store.
     */
    private fun logIn() {
        server.sessions["t-1"] = "13800138000"
        LoginHelper.onLogin("13800138000", "t-1")
    }

    /**
     * The second Bill field is 1000 + day, so bills on one day share it: day 2 gives 1002, the
     * value dayDeleteTaskAndPopupLoaderWorkOnTheScreen passes to DeleteDayBillTask. Type 1 is
     * stored with the income type name, any other type with the expense one.
     */
    private fun bill(day: Int, name: String, amount: String, type: Int = 2, on: LocalDate = month) {
        val date = on.withDayOfMonth(day).toString()
        server.bills.of("13800138000").add(
            BillStore.Bill(nextId++, 1000L + day, name, BigDecimal(amount), date, type, if (type == 1) "收入" else "支出", 1, null, null)
        )
    }

    private fun open(): StatisticsActivity {
        // setup() runs the activity through create, start and resume, so the first load has been
        // started when this returns.
        controller = Robolectric.buildActivity(StatisticsActivity::class.java).setup()
        return controller.get()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Only suits seeded data whose income and expense differ; equal totals would leave 0.00 and
     * the wait would never be satisfied.
     */
    private fun waitLoaded(activity: StatisticsActivity) = waitUntil { text(activity.window.decorView, R.id.tv_balance) != "0.00" }

    private fun row(activity: StatisticsActivity, position: Int): View {
        // Idling lets the RecyclerView lay out pending adapter changes.
        // findViewHolderForAdapterPosition returns null for an unbound position, and the !! would
        // then throw.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<RecyclerView>(R.id.rv_month_bill).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(chart: View, x: Float) {
        val now = SystemClock.uptimeMillis()
        // Down and up at the same point and time make a tap rather than a drag; y is fixed at 10
        // px from the chart's top.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test
    fun monthViewComesFromTheServerAndSwitchesKind() {
        logIn()
        bill(1, "餐饮", "20"); bill(2, "工资", "3000", 1)
        val activity = open()
        waitLoaded(activity)
        assertEquals("20.00", text(activity.window.decorView, R.id.tv_amount_out))
        assertEquals("3000.00", text(activity.window.decorView, R.id.tv_amount_in))
        // Balance is income minus expense, 3000 − 20.
        assertEquals("2980.0", text(activity.window.decorView, R.id.tv_balance))
        // Each bill day gives a day row plus its bill rows, so one bill on day 1 and one on day 2
        // make four items.
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.rv_month_bill).adapter!!.itemCount)
        // The pie starts on the expense side, so only 餐饮 shows until the ly_in click switches it
        // to income.
        assertEquals(listOf("餐饮"), activity.findViewById<PieChart>(R.id.circle_chart).data.dataSet.entries.map { it.label })
        activity.findViewById<View>(R.id.ly_in).performClick()
        assertEquals(listOf("工资"), activity.findViewById<PieChart>(R.id.circle_chart).data.dataSet.entries.map { it.label })
        // Line entries are indexed by day minus one, so entry 1 is day 2, where the 3000 income
        // sits.
        assertEquals(3000f, activity.findViewById<LineChart>(R.id.line_chart).data.dataSet.entries[1].y)
    }

    @Test
    fun pickedMonthIsShownAndATappedPointShowsItsAmount() {
        logIn()
        val last = month.minusMonths(1)
        bill(4, "购物", "66.5", on = last)
        val activity = open()
        waitLoaded(activity)
        activity.findViewById<View>(R.id.tv_time).performClick()
        // The latest dialog is the month dialog just opened by the tv_time click.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.year).value = last.year
        dialog.findViewById<NumberPicker>(R.id.month).value = last.monthValue
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("${last.year}年${last.monthValue}月", text(activity.window.decorView, R.id.tv_time))
        val chart = activity.findViewById<LineChart>(R.id.line_chart)
        // Index 3 is day 4; 66.5 there shows that the reload for the picked month has finished.
        waitUntil { chart.data.dataSet.entries.getOrNull(3)?.y == 66.5f }

        // Probes every pixel column for its nearest highlight and keeps the first whose x is 3,
        // giving the screen position of the day 4 point to tap.
        val point = (0 until chart.width).map { chart.getHighlightByTouchPoint(it.toFloat(), 10f)!! }.first { it.x == 3f }
        tap(chart, point.xPx)
        waitUntil { activity.getChartPopup()?.isShowing == true }
        assertEquals("66.50", text(activity.getChartPopup()!!.contentView, R.id.tv_amount))
        assertEquals(last.withDayOfMonth(4).toString(), text(activity.getChartPopup()!!.contentView, R.id.tv_date))
    }

    @Test
    fun deletesOnTheServerAndOpensTheBillEntryScreen() {
        logIn()
        // List positions become 0 the day 2 row, 1 餐饮, 2 交通, 3 the day 1 row and 4 购物, as the
        // deletes below show.
        bill(2, "餐饮", "20"); bill(2, "交通", "5"); bill(1, "购物", "100")
        val activity = open()
        waitLoaded(activity)
        // Deleting the 餐饮 bill leaves 5 + 100 = 105 of expense.
        row(activity, 1).findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "105.00" }
        // Position 0 is still day 2's row; deleting it removes 交通 with the day and leaves 100.
        row(activity, 0).findViewById<View>(R.id.iv_delete).performClick()
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "100.00" }
        assertEquals(listOf("购物"), server.bills.of("13800138000").map { it.billName })

        activity.findViewById<View>(R.id.iv_add_bill).performClick()
        assertEquals(BillEntryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Position 1 is now the 购物 bill, whose detail opens for editing with request code 100.
        row(activity, 1).findViewById<View>(R.id.ll_detail).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, edit.requestCode)
        assertEquals("购物", edit.intent.getStringExtra("billName"))
        // Added on the server before the result comes back, so the expected 107 = 100 + 7 proves
        // that delivering the result reloads the month.
        bill(3, "交通", "7")
        shadowOf(activity).receiveResult(edit.intent, 100, Intent())
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "107.00" }
    }

    @Test
    fun aLoginWithNoCachedBillsLoadsTheServersBills() {
        // Opened while logged out; the BillChangeEvent with tag 1 posted after logging in is what
        // makes the screen fetch the server's bills.
        val activity = open()
        logIn()
        bill(1, "餐饮", "20")
        EventBus.getDefault().post(BillChangeEvent(1))
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "20.00" }
    }

    @Test
    fun loggedOutDeletesInTheCacheAndUploadsItAfterLogin() {
        // Three cached expenses of 10, two on day 2 and one on day 1, which makes five list items:
        // two day rows and three bills.
        for ((day, name) in listOf(2 to "餐饮", 2 to "交通", 1 to "购物")) {
            BillCache.saveBill(SingleBillBean().apply {
                billName = name; billAmount = "10"; billDate = month.withDayOfMonth(day).toString(); billTypeName = "支出"
            })
        }
        val activity = open()
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.rv_month_bill).adapter!!.itemCount)
        row(activity, 1).findViewById<View>(R.id.iv_delete).performClick()
        // The cache holds a single month entry whose expense total drops from 30 to 20 after the
        // bill delete and to 10 after the day delete.
        assertEquals("20.00", BillCache.getBills()!!.single().jzHomeBillBean!!.totalExpenditureAmount)
        row(activity, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("10.00", BillCache.getBills()!!.single().jzHomeBillBean!!.totalExpenditureAmount)

        activity.findViewById<View>(R.id.tv_login).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // Logging in, posting tag 1 and then delivering result code 200 for the login request
        // uploads the remaining cached bill. Afterwards the server holds only 购物 and the cache is
        // empty.
        logIn()
        EventBus.getDefault().post(BillChangeEvent(1))
        shadowOf(activity).receiveResult(login.intent, 200, Intent())
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "10.00" }
        assertEquals(listOf("购物"), server.bills.of("13800138000").map { it.billName })
        assertTrue(BillCache.getBills()!!.isEmpty())
    }

    @Test
    fun dayDeleteTaskAndPopupLoaderWorkOnTheScreen() {
        logIn()
        bill(2, "餐饮", "20"); bill(1, "购物", "100")
        val activity = open()
        waitLoaded(activity)
        // 1002 is the day group of the day 2 bill (1000 + 2), so running the task directly removes
        // 餐饮 and leaves 100.
        runBlocking { DeleteDayBillTask(1002L, activity).run() }
        waitUntil { text(activity.window.decorView, R.id.tv_amount_out) == "100.00" }
        assertEquals(listOf("购物"), server.bills.of("13800138000").map { it.billName })

        val chart = activity.findViewById<LineChart>(R.id.line_chart)
        // Pixel x of the point nearest the left edge, which is day 1.
        val x = chart.getHighlightByTouchPoint(0f, 10f)!!.xPx
        tap(chart, x)
        waitUntil { activity.getChartPopup()?.isShowing == true }
        val popup = activity.getChartPopup()!!
        // Dismissed, with its date cleared below, so the loader run must both show the popup again
        // and write the date.
        popup.dismiss()
        val day = month.toString()
        // A one-item query for expense bills on a single day, the month's first, sorted by
        // bill_amount.
        val params = mapOf<String, Any>("pageNum" to 1, "pageSize" to 1, "billType" to 2, "startDate" to day, "endDate" to day, "sortField" to "bill_amount")
        val date = popup.contentView.findViewById<TextView>(R.id.tv_date)
        date.text = ""
        runBlocking {
            ChartPopupLoader(params, date, popup.contentView.findViewById(R.id.tv_amount), "100.00", activity, x.toInt(), popup.contentView, 10, true).run()
        }
        assertTrue(popup.isShowing)
        assertEquals(day, date.text.toString())
    }
}

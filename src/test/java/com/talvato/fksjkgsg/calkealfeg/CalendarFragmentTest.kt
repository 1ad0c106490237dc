/*
 * Tests CalendarFragment hosted in an activity. The header must show the year and month, the lunar
 * day and the attributes of the chosen date, and the back-to-today button shows only while another
 * day is chosen. Days are chosen in three ways: by touches aimed at computed cells, by horizontal
 * swipes that move one month, or through the date dialog opened from the title. Expected lunar
 * texts come from the same lunar library. The last tests cover the server-fed list: pages of five,
 * a retry after a failed page, the stop after a short last page, deletion, and a wrong stored key.
 */
package com.talvato.fksjkgsg.calkealfeg

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.jf.calendar.skywhooping.R
import com.nlf.calendar.Solar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.ServerTest
import testutil.host
import java.net.ServerSocket
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest : ServerTest() {

    /**
     * Expected date for every test, read from the device clock when the test instance is made.
     */
    private val today = LocalDate.now()

    private fun open(): View {
        val fragment = CalendarFragment()
        host(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Expected lunar-day text: the lunar month name, then 月, then the lunar day name, as the
     * fragment is required to show it.
     */
    private fun lunarDay(date: LocalDate): String {
        val lunar = Solar.fromYmd(date.year, date.monthValue, date.dayOfMonth).lunar
        return lunar.monthInChinese + "月" + lunar.dayInChinese
    }

    /**
     * One touch event with equal down and event times and no meta state, dispatched straight to
     * the view.
     */
    private fun event(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** Taps the day's cell of a month calendar showing that month (first row of days = firstRow). */
    private fun tapDay(calendar: View, date: LocalDate, firstRow: Int = 0) {
        // Cells are square, a seventh of the width, and Sunday is the first column: value % 7
        // turns Sunday's 7 into 0 and leaves Monday at 1. For a month starting on Wednesday, first
        // is 3, so the 10th is at index 12, which is column 5 and row 1. The tap then lands at x =
        // 5.5 cells and, with firstRow 0, y = 3.5 cells, since two cell heights lie above the
        // first row of days.
        val cell = calendar.width / 7f
        val first = date.withDayOfMonth(1).dayOfWeek.value % 7
        val index = first + date.dayOfMonth - 1
        val x = cell * (index % 7 + 0.5f)
        val y = cell * (index / 7 - firstRow + 2.5f)
        event(calendar, MotionEvent.ACTION_DOWN, x, y)
        event(calendar, MotionEvent.ACTION_UP, x, y)
    }

    private fun swipe(calendar: View, toNext: Boolean) {
        // A swipe to the next month runs from 90% to 10% of the width; a swipe back runs the other
        // way. It is only a down and an up, with no moves in between.
        val (from, to) = if (toNext) 0.9f to 0.1f else 0.1f to 0.9f
        event(calendar, MotionEvent.ACTION_DOWN, calendar.width * from, 100f)
        event(calendar, MotionEvent.ACTION_UP, calendar.width * to, 100f)
    }

    @Test
    fun opensOnToday() {
        // On open, the title, lunar day and attributes must describe today, and the back-to-today
        // button stays hidden.
        val view = open()
        assertEquals("${today.year}年${today.monthValue}月", text(view, R.id.tv_title))
        assertEquals(lunarDay(today), text(view, R.id.tv_lunarDay))
        assertTrue(text(view, R.id.tv_attributes).contains("星期"))
        val lunar = Solar.fromYmd(today.year, today.monthValue, today.dayOfMonth).lunar
        // The attributes begin with the numeric lunar year, month and day, each followed by its
        // unit, with spaces between.
        assertTrue(text(view, R.id.tv_attributes).startsWith("${lunar.year}年 ${lunar.month}月 ${lunar.day}日"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_today).visibility)
    }

    @Test
    fun choosingADayAndBackToToday() {
        val view = open()
        // Picks another day of the same month, the 1st, or the 2nd when today is the 1st, so the
        // tap needs no month change.
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        tapDay(view.findViewById(R.id.calendarView), other)
        assertEquals(lunarDay(other), text(view, R.id.tv_lunarDay))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_today).visibility)
        view.findViewById<View>(R.id.iv_today).performClick()
        assertEquals(lunarDay(today), text(view, R.id.tv_lunarDay))
        assertEquals(View.GONE, view.findViewById<View>(R.id.iv_today).visibility)
    }

    @Test
    fun swipingSelectsTheFirstOrLastDayOfTheMonth() {
        val view = open()
        val calendar = view.findViewById<View>(R.id.calendarView)
        // One swipe forward selects the 1st of the next month. Two swipes back from there reach
        // the month before today's and select its last day, which is the day before today's month
        // begins.
        val next = today.plusMonths(1).withDayOfMonth(1)
        swipe(calendar, toNext = true)
        assertEquals("${next.year}年${next.monthValue}月", text(view, R.id.tv_title))
        assertEquals(lunarDay(next), text(view, R.id.tv_lunarDay))
        swipe(calendar, toNext = false)
        swipe(calendar, toNext = false)
        val previous = today.withDayOfMonth(1).minusDays(1)
        assertEquals("${previous.year}年${previous.monthValue}月", text(view, R.id.tv_title))
        assertEquals(lunarDay(previous), text(view, R.id.tv_lunarDay))
    }

    @Test
    fun titleOpensTheDateDialog() {
        val view = open()
        // The title opens a dialog with its own calendar. Its fy_right_text is clicked and the
        // looper idled before the tap, and confirm then applies the tapped day to the fragment.
        view.findViewById<View>(R.id.tv_title).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        val dialogCalendar = dialog.findViewById<View>(R.id.calendar_view)
        dialog.findViewById<View>(R.id.fy_right_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        tapDay(dialogCalendar, other)
        dialog.findViewById<View>(R.id.fy_confirm_action).performClick()
        assertEquals(lunarDay(other), text(view, R.id.tv_lunarDay))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_today).visibility)

        // Cancelling a reopened dialog brings the fragment back to today, not to the day confirmed
        // before.
        view.findViewById<View>(R.id.tv_title).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.fy_cancel_action).performClick()
        assertEquals(lunarDay(today), text(view, R.id.tv_lunarDay))
    }

    @Test
    fun teaserListPagesWithAFetchedKey() {
        val view = open()
        val list = view.findViewById<RecyclerView>(R.id.rcv_games)
        // The first page holds five items and is fetched with a key the server handed out, which
        // the fragment stores.
        waitUntil { list.adapter!!.itemCount == 5 }
        assertTrue(CoreMmkvUtils.getString("key_jisu") in server.listKeys)

        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // a page that fails to come (no server) is asked for again on the next pull
        System.setProperty("api.list.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // the failure may come after the 2 s above: the footer's close needs the clock to move on
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); refresh.state == RefreshState.None }
        // Points the list at the test server again. The retried page must raise the count from 5
        // to 10, so the failed page was not counted as loaded.
        System.setProperty("api.list.url", server.url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { list.adapter!!.itemCount == 10 }
        // let the footer finish before pulling again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The third page brings only two items, 12 in all, fewer than a full page of five.
        waitUntil { list.adapter!!.itemCount == 12 }
        // the short last page switched loading more off
        assertTrue(!refresh.autoLoadMore())

        // Idling lays out the rows so that position 0 has a holder. The count is checked straight
        // after the delete click, so the row goes at once, with no waiting on the server.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_delete).performClick()
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun aWrongKeyLeavesTheListAsItWas() {
        // With a wrong stored key the list call is still made, and after a second of idle the list
        // is still empty.
        CoreMmkvUtils.set("key_jisu", "wrong")
        val view = open()
        waitUntil { server.calls.contains("jisu/list") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, view.findViewById<RecyclerView>(R.id.rcv_games).adapter!!.itemCount)
    }
}

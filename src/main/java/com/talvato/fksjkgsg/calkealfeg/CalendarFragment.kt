/*
 * Shows a month calendar and keeps the chosen year, month and day in three fields. Below it, a
 * header shows lunar details for that date and a list is filled page by page from a remote query.
 * Tapping a day, swiping months, the today button and the picker dialog all end in setDate, which
 * stores the date, sets the today button and title, then calls updateHeaderInfo. initCalendar
 * wires listeners once, guarded by initialized, but raises the calendar_native flag on every call;
 * onResume reads and clears that flag to show an ad. loadGames first gets a key through
 * withJisuKey, then fetches five items per page, and pageNum decides whether the list is replaced
 * or extended.
 */
package com.talvato.fksjkgsg.calkealfeg

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.talvato.fksjkgsg.bdanfesgsg.BaseFragment
import com.talvato.fksjkgsg.calkealfeg.acalsoeg.beansmgsg.CalendarDay
import com.jf.calendar.skywhooping.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zifuai.qowotwt.BrainsBean
import com.zifuai.qowotwt.BrainsListResponse

import java.net.UnknownHostException
import java.util.HashMap
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import om.talvato.fksjkgsg.calkealfeg.acalsoeg.wiajeijgkg.CalendarView
import om.talvato.fksjkgsg.calkealfeg.acalsoeg.wiajeijgkg.GameAdapter

import cn.calendar.core.lunar.date.util.LunarUtils
import cn.calendar.core.lunar.date.util.SolarUtils

import com.guard.action.runIfAlive
import com.guard.action.showAd
import com.lunar.calendar.LunarDate
import com.network.core.ApiClient
import com.tools.util.DateUtils
import com.tools.util.DayInfoUtils
import com.tools.util.MonthUtils
import common.utils.ApiResponse.UiUtils as StatusBarUtils
import com.common.core.ToastHelper as ToastUtils
import calendarapp.ui.calendar.dialog.date.CalendarDialog

/**
 * 原生日历页：月历、农历信息与下方分页列表。
 */
class CalendarFragment : BaseFragment(), DialogInterface.OnDismissListener {

    /**
     * Day of the date last passed to setDate; it stays 0 until initCalendar calls setDate with
     * today.
     */
    private var day = 0

    /**
     * Month as printed in the title, e.g. 2 for 2月, and as passed to MonthUtils.daysInMonth.
     */
    private var month = 0

    private var year = 0

    /**
     * Read once when the fragment is created and used as [year, month, day] with !! everywhere;
     * nothing in this class reassigns it.
     */
    private var today: IntArray? = SolarUtils.today()

    private var dialog: CalendarDialog? = null

    /**
     * Guards the one-time wiring in initCalendar, which runs again each time the fragment is
     * unhidden.
     */
    private var initialized = false

    /**
     * Pager position from the previous callback; comparing it with the new position gives the
     * swipe direction, and starting at -1 makes a first position of 0 or more count as forward.
     */
    private var lastPosition = -1

    // 日期选择弹窗显示期间忽略翻页回调
    private var dialogShowing = false

    private fun onTodayClick(view: View) {
        requireView().findViewById<CalendarView>(R.id.calendarView).clearSelection()
        setDate(today!![0], today!![1], today!![2])
    }

    private fun onTitleClick(view: View) {
        requireActivity().runIfAlive {
            // Set before the dialog opens so that pager callbacks arriving while it is open skip
            // onMonthSwitched; onDismiss resets it.
            dialogShowing = true
            showCalendarDialog()
        }
    }

    /**
     * Landing on the month of today goes back to that exact day. Otherwise swiping back
     * selects the last day of the month and swiping forward selects the 1st, e.g. moving back into
     * 2023.2 selects 2023.2.28.
     */
    private fun onMonthSwitched(year: Int, month: Int, direction: String) {//切换月份
        // Checked first, so returning to today's month from either direction lands on today rather
        // than on the 1st or the last day.
        if (today!![0] == year && today!![1] == month) {
            requireView().findViewById<CalendarView>(R.id.calendarView).clearSelection()
            setDate(today!![0], today!![1], today!![2])
        } else if (direction == "past") {
            // The widget and the fields move to the same day; a direction other than past or
            // future changes neither.
            requireView().findViewById<CalendarView>(R.id.calendarView)
                .setDate(year, month, MonthUtils.daysInMonth(year, month))
            setDate(year, month, MonthUtils.daysInMonth(year, month))
        } else if (direction == "future") {
            requireView().findViewById<CalendarView>(R.id.calendarView).setDate(year, month, 1)
            setDate(year, month, 1)
        }
    }

    private fun onPagerChange(position: Int, days: IntArray) {
        Log.e("position", "${position}")
        // Returning here also leaves lastPosition untouched, so the first swipe after the dialog
        // closes is compared with the position from before it opened.
        if (dialogShowing) return
        // E.g. lastPosition 3 and position 2 give past with days[0] as year and days[1] as month;
        // equal positions cause no switch.
        if (position < lastPosition) {
            onMonthSwitched(days[0], days[1], "past")
        } else if (position > lastPosition) {
            onMonthSwitched(days[0], days[1], "future")
        }
        lastPosition = position
    }

    private fun onDaySelected(view: View, calendar: CalendarDay) {//选中日期

        // Uses the solar year, month and day of the tapped cell for both the widget and the
        // fields.
        requireView().findViewById<CalendarView>(R.id.calendarView)
            .setDate(calendar.solar[0], calendar.solar[1], calendar.solar[2])
        setDate(calendar.solar[0], calendar.solar[1], calendar.solar[2])
    }


    private fun onDialogDateSelected(y: Int, m: Int, d: Int) {
        requireActivity().runIfAlive {
            requireView().findViewById<CalendarView>(R.id.calendarView).setDate(y, m, d)
            setDate(y, m, d)
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initCalendar() {
        // Raised before the initialized check, so repeated calls from onHiddenChanged raise it
        // again for onResume.
        CoreMmkvUtils.set("calendar_native", true)
        if (initialized) return
        initialized = true

        StatusBarUtils.bindTopLayout(
            requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_calendar_top)
        )
        StatusBarUtils.setStatusBar(requireActivity(), true)
        val calendarView = requireView().findViewById<CalendarView>(R.id.calendarView)
        // Header and sub header are set to today only here; setDate does not change them later.
        calendarView.setHeader("${today!![0]}.${today!![1]}")
        calendarView.setSubHeader("${today!![0]}.${today!![1]}.${today!![2]}")
        calendarView.notifyCalendarChanged()

        requireView().findViewById<CalendarView>(R.id.calendarView).setOnPagerChangeListener { position, days ->
            onPagerChange(position, days)
        }

        requireView().findViewById<CalendarView>(R.id.calendarView).setOnSingleChooseListener { view, calendar ->
            onDaySelected(view, calendar)
        }
        requireView().findViewById<ImageView>(R.id.iv_today).setOnClickListener {
            onTodayClick(it)
        }
        requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener {
            onTitleClick(it)
        }

        // setDate touches only the header views, so it can run before the list and adapter exist.
        setDate(today!![0], today!![1], today!![2])


        // 列表自身不纵向滚动
        val layoutManager: LinearLayoutManager =
            object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
        requireView().findViewById<RecyclerView>(R.id.rcv_games).layoutManager = layoutManager
        adapter = GameAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_games).adapter = adapter
        // Without a refresh layout, setup stops here with the adapter already attached but no
        // load-more listener.
        val mRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) ?: return

        mRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                requireActivity().runIfAlive {
                    // Advanced before the request so that loadGames asks for the next page.
                    pageNum += 1
                    loadGames()
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {

            }
        })
    }

    /**
     * Requests page pageNum; results reach the screen only through adapter, which initCalendar
     * creates.
     */
    override fun initData() {
        loadGames()
    }


    /**
     * Every date change in this class passes through here; it stores the date, then updates the
     * today button, title and lunar header in that order.
     */
    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
        // The today button is hidden only when the shown date equals today exactly. Any
        // other day, in the same month or not, shows it.
        if (today!![0] == this.year && today!![1] == this.month) {
            if (today!![2] == this.day) {
                requireView().findViewById<ImageView>(R.id.iv_today).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_today).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_today).visibility = View.VISIBLE

        }
        if ( requireView().findViewById<TextView>(R.id.tv_title) == null)return
        // E.g. 2023年2月, with no zero padding.
        requireView().findViewById<TextView>(R.id.tv_title).text = "$year" + "年" + "$month" + "月"

        updateHeaderInfo()
    }

    override fun initView() {
        initCalendar()
    }


    override fun onDismiss(di: DialogInterface?) {

        // The fragment is the dialog's dismiss listener, so this runs after both selection and
        // cancel.
        dialogShowing = false

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels only the latest load, since loadJob is replaced on each loadGames call and the
        // coroutine scope is not tied to the fragment.
        loadJob?.cancel()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initCalendar()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag before calling showAd, so each raise made by initCalendar gives at most
        // one ad.
        if (CoreMmkvUtils.getBoolean("calendar_native") == true) {
            CoreMmkvUtils.set("calendar_native", false)
            requireActivity().showAd(
                requireView().findViewById<FrameLayout>(R.id.fl_a_container)
            )
        }

    }

    private fun updateHeaderInfo() {
        // info[0] and info[1] are joined for the lunar day text, so the returned array needs at
        // least two entries.
        val info = LunarUtils.lunarInfo(year, month, day)
        if ( requireView().findViewById<TextView>(R.id.tv_lunarDay) == null)return
        requireView().findViewById<TextView>(R.id.tv_lunarDay).text =
            info[0] + info[1]
        // The date is rebuilt as text without padding, e.g. 2023-2-5, and parsed with the pattern
        // yyyy-MM-dd.
        val lunarDate = LunarDate.fromDate(DateUtils.parse("$year-$month-$day", "yyyy-MM-dd"))
        requireView().findViewById<TextView>(R.id.tv_attributes).text =
            "${lunarDate.lunarYear()}年 " + "${lunarDate.lunarMonth()}月 ${lunarDate.lunarDay()}日 " + DayInfoUtils.describe(
                year, month, day
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    private var adapter: GameAdapter? = null
    private var loadJob: Job? = null
    /**
     * Holds every loaded item: replaced by page 1's list, extended by later pages, then passed
     * back to the adapter.
     */
    private var games: MutableList<BrainsBean>? = mutableListOf()
    /**
     * Page index starting at 1, sent as pagenum.
     */
    private var pageNum: Int = 1

    fun showCalendarDialog() {
        // The dialog opens on the date currently shown, not on today.
        dialog = CalendarDialog(activity!!, year, month, day)
        dialog?.dateSelectListener = (object : CalendarDialog.DateSelectListener {

            override fun onDateSelected(year: Int, month: Int, day: Int) {
                onDialogDateSelected(year, month, day)
            }

            // Cancel resets the widget and the fields to today instead of keeping the date shown
            // before the dialog opened.
            override fun onCancel() {
                requireActivity().runIfAlive {
                    requireView().findViewById<CalendarView>(R.id.calendarView).clearSelection()
                    setDate(today!![0], today!![1], today!![2])
                }
            }
        })
        // onDismiss then clears dialogShowing.
        dialog?.setOnDismissListener(this)
        dialog?.show()
    }


    /**
     * Calls then with the key cached under key_jisu, fetching and caching one through
     * KeyInfro.getAcccount when the cache is empty; a null or empty reply means then never runs
     * and no request is made.
     */
    private fun withJisuKey(then: (String) -> Unit) {
        if (CoreMmkvUtils.getString("key_jisu").isNullOrEmpty()) {
            KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_ACCOUNT_SECRET", object : AccountCallBack() {
                override fun jishuInfro(msg: String?) {
                    if (!msg.isNullOrEmpty()) {
                        CoreMmkvUtils.set("key_jisu", msg)
                        then(msg)
                    }
                }
            })
        } else {
            then(CoreMmkvUtils.getString("key_jisu"))
        }
    }

    private fun loadGames() {
        withJisuKey { key ->
            loadJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val maps: HashMap<String, Any> = HashMap<String, Any>()
                    maps["appkey"] = key
                    maps["pagenum"] = pageNum
                    // Matches the lists.size < 5 test below, which turns off load-more when a page
                    // comes back short.
                    maps["pagesize"] = 5
                    val response: BrainsListResponse = ApiClient(2)
                        .getService()
                        .queryList(maps)
                    // The indicator is finished before msg is checked, so it stops even when the
                    // response is rejected.
                    if (pageNum == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishLoadMore()
                    }
                    // Any msg other than ok ends the load with the list unchanged.
                    if (response.msg != "ok") return@launch
                    // !! throws when list is null, and the catch below then handles it like a
                    // failed request.
                    val lists: List<BrainsBean> = response.result.list!!
                    // E.g. 12 items over pages of 5 arrive as 5, 5 and 2, and the third page
                    // disables load-more.
                    if (lists.size < 5) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(false)
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.setEnableLoadMore(true)
                    }
                    if (pageNum == 1) {
                        // Page 1 stores the response list itself, so later pages are appended into
                        // that same list.
                        games = response.result.list
                        adapter?.setNewData(games)
                    } else {
                        games?.addAll(response.result.list!!)
                        adapter?.setList(games)
                    }
                    adapter?.setOnItemChildClickListener { _, view, position ->
                        when (view.id) {
                            R.id.item_delete -> adapter?.removeAt(position)
                        }
                    }
                } catch (e: Exception) {
                    // Page 1 finishes the refresh indicator; later pages finish load-more and step
                    // pageNum back.
                    if (pageNum == 1) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishLoadMore()
                        // The failed page is asked for again on the next load-more.
                        pageNum -= 1
                    }
                    // Only these three network errors show a toast; other exceptions, such as a
                    // null list, end without a message.
                    if (e is UnknownHostException || e is SocketTimeoutException || e is SSLHandshakeException) ToastUtils.show("请检查网络是否连接!")

                }
            }

        }
    }

}

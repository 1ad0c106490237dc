/*
 * Shows bill statistics for a selected month or a custom date range. The screen has a line chart
 * of amounts per index, a pie chart of the first five categories, a category list, and the month's
 * bills with a fold/unfold row. When logged in, a refresh chains requestMonthBills, then
 * requestExpenseStatistics, then requestIncomeStatistics, and each step starts only inside the
 * previous step's code 200 branch. When logged out, the screen reads the selected month from
 * BillCache and zeroes the statistics. statisticsType picks which of each paired expense/income
 * list the draws, hints and type list use. dateMode decides whether the month or the
 * startDate/endDate pair goes into each statistics query.
 */
package com.daltavo.app.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.account.core.LoginHelper
import com.app.core.bill.BillCache
import com.daltavo.bill.activity.BillEntryActivity
import app.ui.view.dialog.date.DateRangePickerDialog as DateRangeDialog
import com.app.core.bill.dialog.MonthPickerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import common.utils.ApiResponse.ClickUtils as ClickHelper
import common.util.core.DeviceUtils
import com.common.core.NetworkUtils
import com.androidx.utilcode.CoreMmkvUtils as SpUtils
import common.utils.ApiResponse.UiUtils as StatusBarHelper
import com.common.core.ToastHelper
import app.common.ApiResponse.ColorUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.talvato.fksjkgsg.acoaoioerg.dagaag.BillMonthAdapter
import com.talvato.fksjkgsg.acoaoioerg.dagaag.TypeStatisticsAdapter
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.AccountBookList
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillListItem
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.HomeBillBean
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.StatisticsData
import com.talvato.fksjkgsg.bdanfesgsg.BaseFragment
import com.jf.calendar.skywhooping.R
import com.network.core.ApiClient
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

class StatisticsFragment : BaseFragment() {

    private var queryBillJob: Job? = null

    /**
     * Start of the custom range, written only by the range dialog's callback. The queries read it
     * with !! whenever dateMode is 0.
     */
    var startDate: String? = null

    /**
     * Built over visibleBills in initView. visibleBills is a val, so it is only ever cleared and
     * refilled in place, and each refill is followed by notifyDataSetChanged.
     */
    private var monthAdapter: BillMonthAdapter? = null

    /**
     * Holds the job of the latest showChartHint bill query. Each new hint overwrites the
     * reference, and onDestroy cancels whatever it holds at that time.
     */
    private var chartJob: Job? = null

    /**
     * Selected year, set from the current time in initView and replaced by the month picker.
     * Together with month it forms the "yyyy-MM" key used for the server month query and for
     * matching cached months.
     */
    var year: Int? = null

    /**
     * Last label written to tv_time by the month picker, in the form year年month月.
     */
    private var selectedPeriod: String? = null

    private var uploadJob: Job? = null

    /**
     * Created on the first tap of tv_time and reused afterwards; its confirm listener is set again
     * on every tap.
     */
    private var monthPickerDialog: MonthPickerDialog? = null

    /**
     * Month from 1 to 12 with no leading zero. Every consumer pads it to two digits when it is
     * below 10.
     */
    var month: Int? = null

    private var deleteUserBookJob: Job? = null

    /**
     * True while the current hint came from a long press. onChartGestureEnd dismisses a showing
     * hint only when this is set, and a value selection resets it to false.
     */
    var clickedFlag: Boolean = false

    private var needReload: Boolean = false

    private var refreshing: Boolean = false

    /**
     * Shared by the expense and income queries. The income launch overwrites the expense job's
     * reference, so onDestroy cancels the later of the two.
     */
    private var statisticsJob: Job? = null

    /**
     * At most one hint is kept: showChartHint closes any showing popup before it builds a new
     * window. Outside code can read the popup but not replace it.
     */
    var hintPopup: PopupWindow? = null
        private set

    var endDate: String? = null

    var expenseCount = 0

    private var pickedDateText: String? = null

    /**
     * Its data is typeList, not the expense or income type lists directly. The displayed total is
     * passed in as text at construction and again through setAmount.
     */
    private var typeAdapter: TypeStatisticsAdapter? = null// 分类列表适配器

    private var incomeCount = 0

    private var requestJob: Job? = null

    private var deleteDailyBillJob: Job? = null

    /**
     * Created on the first range pick and reused afterwards, like monthPickerDialog.
     */
    private var dateRangeDialog: DateRangeDialog? = null

    // 2 = 支出, 1 = 收入
    var statisticsType = 2
        private set

    // 0 = 自定义日期区间, 2 = 按月
    var dateMode = 2
        private set

    /**
     * Every draw site dereferences these lists with !!, so they must be non-null whenever a chart
     * is drawn. The statistics responses replace them wholesale, and the logged-out path clears
     * them in place.
     */
    var expenseTypes: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()
    var incomeTypes: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()

    /**
     * Per-index amounts for the line chart. Element i becomes the point with x = i, and the chart
     * listeners rely on that to turn a highlight back into an element of this list.
     */
    var expenseData: MutableList<StatisticsData.StatisticsDataList>? = ArrayList()
    var incomeData: MutableList<StatisticsData.StatisticsDataList>? = ArrayList()

    /**
     * Tag statistics from the expense response; tagList below receives the income response's tags.
     */
    var tagData: MutableList<StatisticsData.TagStatisticsList>? = ArrayList()

    var tagList: MutableList<StatisticsData.TagStatisticsList>? = ArrayList()// 账单标签列表
    /**
     * Refilled in place by refreshTypeList from the selected tab's types, so the adapter keeps the
     * same list object.
     */
    private var typeList: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()// 账单分类列表

    /**
     * Flattened month list: each day with bills becomes a header item followed by that day's
     * bills.
     */
    private val allBills = mutableListOf<BillListItem>()//全部
    /**
     * The part of allBills the adapter shows: the first five items when folded, or all of them
     * when unfolded.
     */
    private val visibleBills = mutableListOf<BillListItem>()//可见的

    override fun getLayoutId() = R.layout.fragment_statistics

    /**
     * Sets up the screen in this order: EventBus registration, the current year and month, empty
     * charts, click handlers, both adapters, and then a first loadBillData. The adapters must
     * exist before the load, because setMonthBill and refreshTypeList dereference monthAdapter and
     * typeAdapter with !!.
     */
    override fun initView() {
        // Unregistered in onDestroyView. This ties the subscription to the view's lifetime, since
        // onEvent calls requireView().
        EventBus.getDefault().register(this)
        StatusBarHelper.fitTitleBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.rl_title))
        MobclickAgent.onEvent(requireActivity(), "chart")

        val calendar = Calendar.getInstance()
        // Year and month are read from the current time. A leading zero is dropped from the month
        // text, so "03" becomes 3 and "11" stays 11.
        year = SimpleDateFormat("yyyy").format(calendar.time).toInt()
        val monthText = SimpleDateFormat("MM").format(calendar.time)
        if (monthText.substring(0, 1) == "0") {
            month = monthText.substring(1, 2).toInt()
        } else {
            month = monthText.toInt()
        }
        requireView().findViewById<TextView>(R.id.tv_time).text = "${year}年${month}月"

        // Draws with the still-empty initial lists so both charts are configured before data
        // arrives. statisticsType starts at 2, so the expense lists are used here.
        drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
        drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)

        requireView().findViewById<LinearLayout>(R.id.ly_out).setOnClickListener {
            // 点击支出切换到支出视图
            onExpenseTabClick(it)
        }

        requireView().findViewById<LinearLayout>(R.id.ly_in).setOnClickListener {
            // 点击收入切换到收入视图
            onIncomeTabClick(it)
        }

        // The login button is wrapped in ClickHelper's single-click guard. A successful login
        // reloads the screen through loadBillData.
        ClickHelper.setOnSingleClick(requireView().findViewById<TextView>(R.id.tv_login), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                LoginHelper.login(requireActivity(), object : LoginHelper.OnLoginListener {
                    override fun onLoginSuccess() {
                        loadBillData()
                    }
                })
            }
        })

        // Opened with startActivity rather than for a result, so onActivityResult does not run
        // after this screen returns.
        ClickHelper.setOnSingleClick(requireView().findViewById<ImageView>(R.id.iv_add_bill), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                // 去记账
                startActivity(Intent(requireActivity(), BillEntryActivity::class.java))
            }
        })

        // Chooses the picker from dateMode: 0 opens the range dialog, and any other value opens
        // the month picker, which shows its month column only when dateMode is 2.
        ClickHelper.setOnSingleClick(requireView().findViewById<TextView>(R.id.tv_time), object : ClickHelper.OnSingleClickListener {
            override fun onSingleClick() {
                if (dateMode == 0) {
                    // 选择日期区间
                    if (dateRangeDialog == null) {
                        dateRangeDialog = DateRangeDialog(requireActivity())
                    }
                    // The listener is set again on each tap, replacing the previous one on the
                    // reused dialog. The callback stores the range, shows it as start~end and
                    // reloads.
                    dateRangeDialog!!.setOnDateRangeSelectedListener(object : DateRangeDialog.OnDateRangeSelectedListener {
                        override fun onDateRangeSelected(start: String, end: String) {
                            startDate = start
                            endDate = end
                            pickedDateText = "$start~$end"
                            requireView().findViewById<TextView>(R.id.tv_time).text = pickedDateText
                            loadBillData()
                        }
                    })
                    dateRangeDialog!!.show()
                    // setDateRange runs after show and requires startDate and endDate to be non-null,
                    // or !! throws.
                    dateRangeDialog!!.setDateRange(startDate!!, endDate!!)
                } else {
                    // 选择年份或月份
                    if (monthPickerDialog == null) {
                        monthPickerDialog = MonthPickerDialog(requireActivity(), dateMode == 2, false)
                    }
                    monthPickerDialog!!.setOnConfirmListener(object : MonthPickerDialog.OnConfirmListener {
                        override fun onConfirm(selectedYear: Int, selectedMonth: Int) {
                            // Year and month are replaced before the reload, so requestMonthBills
                            // and both statistics queries read the newly picked values.
                            year = selectedYear
                            month = selectedMonth
                            selectedPeriod = "${selectedYear}年${selectedMonth}月"
                            requireView().findViewById<TextView>(R.id.tv_time).text = selectedPeriod
                            loadBillData()
                        }
                    })
                    monthPickerDialog!!.show()
                    // Passes dateMode == 2 to setShowMonth after every show, not only when the
                    // dialog is first created.
                    monthPickerDialog!!.setShowMonth(dateMode == 2)
                }
            }
        })

        // 类型列表
        val amountText = requireView().findViewById<TextView>(
            if (statisticsType == 2) R.id.tv_amount_out else R.id.tv_amount_in
        ).text.toString()
        // The initial amount is whatever the selected tab's total TextView shows at this point,
        // before any data has loaded.
        typeAdapter = TypeStatisticsAdapter(amountText)
        val rvTypeStatistics = requireView().findViewById<RecyclerView>(R.id.ry_type)
        // The adapter is given typeList here. Later changes reach it only by refilling typeList
        // and notifying the adapter.
        typeAdapter!!.setNewData(typeList)
        rvTypeStatistics.adapter = typeAdapter

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_month_bill).layoutManager = layoutManager
        // Month bill adapter, built over visibleBills; the vertical layout manager is set just
        // above.
        monthAdapter = BillMonthAdapter(requireActivity(), visibleBills)
        requireView().findViewById<RecyclerView>(R.id.rv_month_bill).adapter = monthAdapter

        requireView().findViewById<TextView>(R.id.tv_unfold).setOnClickListener {
            // 展开
            onUnfoldClick(it)
        }

        // Child clicks are handled in onItemChildClick, where the position indexes visibleBills.
        monthAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }

        // Runs last, after every listener and both adapters are in place.
        loadBillData()
    }

    /**
     * When logged out, no request is made. The month list comes from the cache, and all statistics
     * lists are emptied in place rather than reassigned, so their references stay non-null for the
     * draws below.
     */
    private fun loadBillData() {
        if (LoginHelper.isLogin()) {
            requireView().findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
            // Without a network the logged-in branch only shows a toast. The previous data and
            // charts stay on screen.
            if (NetworkUtils.isNetworkAvailable()) {
                requestMonthBills()
            } else {
                ToastHelper.show("网络连接失败")
            }
        } else {
            // 未登录时展示本地缓存的账单
            updateMonthBillState()
            requireView().findViewById<LinearLayout>(R.id.nv_data).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.VISIBLE

            incomeCount = 0
            expenseCount = 0
            expenseTypes?.clear()
            incomeTypes?.clear()
            typeAdapter?.notifyDataSetChanged()
            expenseData?.clear()
            incomeData?.clear()
            tagList?.clear()
            tagData?.clear()

            drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)

            // The totals are reset to "0.00" rather than blank, because the tab handlers parse
            // these TextViews with BigDecimal to compute the balance.
            requireView().findViewById<TextView>(R.id.tv_amount_out).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_amount_in).text = "0.00"
            requireView().findViewById<TextView>(R.id.tv_balance).text = "0.00"

            drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
        }
    }

    /**
     * First step of the logged-in chain. The refresh and load-more indicators are finished as soon
     * as any response arrives, before its code is checked.
     */
    fun requestMonthBills() {
        if (NetworkUtils.isNetworkAvailable()) {
            requestJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The month is padded to two digits: year Y with month 3 gives "Y-03", and
                    // month 11 gives "Y-11".
                    val monthText = if (month!! < 10) "${year}-0${month}" else "${year}-${month}"
                    val result = ApiClient(1).getService().queryMonthBill(monthText, 1)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // The chain continues only on code 200: the month list is rebuilt from the
                    // response and then the expense statistics query starts.
                    if (result.code == 200) {
                        val data = result.data
                        setMonthBill(data)
                        requestExpenseStatistics()
                    } else if (LoginHelper.isTokenExpired(result.code, result.message)) {
                        ToastHelper.show("登录失效，请重新登录")
                        loginExpired()
                    } else {
                        ToastHelper.show(result.message)
                    }
                } catch (e: Exception) {
                    // The view is gone when the request was cancelled with the screen.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }
        } else {
            // Without a network the indicators are still finished, so a pull-to-refresh does not
            // stay spinning.
            ToastHelper.show("网络连接失败")
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * Expense half of the statistics chain. Other codes only show a toast or handle expiry, and
     * exceptions are swallowed, so the income step and the chart redraw do not run in those cases.
     */
    private fun requestExpenseStatistics() {
        val mapParams: MutableMap<String, Any> = HashMap()
        mapParams["year"] = year!!

        // Query shape depends on dateMode: 0 adds startDate and endDate, 2 adds monthly, and any
        // other value adds neither. year is always sent.
        when (dateMode) {
            0 -> {
                mapParams["startDate"] = startDate!!
                mapParams["endDate"] = endDate!!
            }
            2 -> {
                mapParams["monthly"] = month!!
            }
        }
        // statisticsMode carries dateMode unchanged, and billType 2 selects expense data.
        mapParams["statisticsMode"] = dateMode
        mapParams["billType"] = 2 // 支出

        statisticsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = ApiClient(1).getService().queryStatistics(mapParams)
                if (result.code == 200) {
                    val data = result.data
                    // The list references are replaced by the response's lists. The charts are not
                    // redrawn until the income step finishes.
                    expenseData = data.statisticsDataList
                    expenseTypes = data.typeStatisticsList
                    tagData = data.tagStatisticsList
                    requireView().findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
                    // The income query starts only after the expense total is on screen, because
                    // the income step computes the balance from both total TextViews.
                    requestIncomeStatistics()
                } else if (LoginHelper.isTokenExpired(result.code, result.message)) {
                    loginExpired()
                } else {
                    ToastHelper.show(result.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Income half of the chain; it builds the same query shape as requestExpenseStatistics with
     * billType 1.
     */
    private fun requestIncomeStatistics() {
        val mapParams2: MutableMap<String, Any> = HashMap()
        mapParams2["year"] = year!!

        when (dateMode) {
            0 -> {
                mapParams2["startDate"] = startDate!!
                mapParams2["endDate"] = endDate!!
            }
            2 -> {
                mapParams2["monthly"] = month!!
            }
        }
        mapParams2["statisticsMode"] = dateMode
        mapParams2["billType"] = 1 // 收入

        statisticsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = ApiClient(1).getService().queryStatistics(mapParams2)
                if (result.code == 200) {
                    val data = result.data
                    incomeData = data.statisticsDataList
                    incomeTypes = data.typeStatisticsList
                    tagList = data.tagStatisticsList
                    requireView().findViewById<TextView>(R.id.tv_amount_in).text = data.totalAmount
                    // The balance is income minus expense, parsed from the displayed totals. For
                    // example, "120.50" minus "80" gives "40.50". toPlainString keeps the result
                    // out of exponent notation.
                    requireView().findViewById<TextView>(R.id.tv_balance).text =
                        BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString()).subtract(
                            BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())
                        ).toPlainString()
                    // In the logged-in chain, only this step redraws both charts and the type
                    // list, using whichever tab is selected.
                    drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
                    drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)
                    refreshTypeList()
                    refreshing = false
                } else if (LoginHelper.isTokenExpired(result.code, result.message)) {
                    loginExpired()
                } else {
                    ToastHelper.show(result.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Used after login to send cached bills to the server. On code 200 the cache is replaced with
     * an empty list before the reload, so the same cached bills are not sent again. This method
     * has no token-expiry branch.
     */
    fun uploadBills(bean: AccountBookList) {
        // 把本地缓存的账单上传到服务器
        uploadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = ApiClient(1).getService().uploadAccountBooks(bean)
                if (result.code == 200) {
                    BillCache.saveDailyBills(ArrayList())
                    loadBillData()
                } else {
                    ToastHelper.show(result.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Deletes one account-book entry on the server by id and reloads on code 200. Offline, it only
     * shows a toast, and nothing is stored for later.
     */
    fun deleteUserBook(id: Long) {
        if (NetworkUtils.isNetworkAvailable()) {
            deleteUserBookJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = ApiClient(1).getService().deleteUserAccountBook(id)
                    if (result.code == 200) {
                        loadBillData()
                    } else if (LoginHelper.isTokenExpired(result.code, result.message)) {
                        loginExpired()
                    } else {
                        ToastHelper.show(result.message)
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            ToastHelper.show("网络连接失败")
        }
    }

    /**
     * Deletes a whole day record on the server by id; it has the same reload and offline behaviour
     * as deleteUserBook.
     */
    fun deleteDailyBill(id: Long) {
        if (NetworkUtils.isNetworkAvailable()) {
            deleteDailyBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = ApiClient(1).getService().deleteDailyBill(id)
                    if (result.code == 200) {
                        loadBillData()
                    } else if (LoginHelper.isTokenExpired(result.code, result.message)) {
                        loginExpired()
                    } else {
                        ToastHelper.show(result.message)
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            ToastHelper.show("网络连接失败")
        }
    }

    /**
     * Two routes open a chart hint. A long press opens a hint that stays until the gesture handler
     * closes it. A value selection opens a hint that closes itself after two seconds.
     */
    override fun initListener() {
        requireView().findViewById<LineChart>(R.id.line_chart).setOnChartGestureListener(object : OnChartGestureListener {
            override fun onChartGestureStart(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {
            }
            // Only hints opened by a long press are dismissed here, because clickedFlag is set
            // only on that path.
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                if (hintPopup != null) {
                    if (hintPopup!!.isShowing && clickedFlag) {
                        hintPopup!!.dismiss()
                    }
                }
            }
            override fun onChartDoubleTapped(me: MotionEvent?) {
            }
            override fun onChartSingleTapped(me: MotionEvent?) {
            }
            // The touch point is mapped to the nearest highlight. The element index is the integer
            // part of highlight.x, and the popup offsets are the integer parts of xPx and yPx, so
            // an xPx of 153.7 becomes 153.
            override fun onChartLongPressed(me: MotionEvent?) {
                try {
                    val selectedX = me!!.x
                    val selectedY = me.y

                    val highlight = requireView().findViewById<LineChart>(R.id.line_chart).getHighlightByTouchPoint(
                        selectedX, selectedY)
                    if (highlight != null) {
                        // 找到被点击的点的下标和屏幕位置
                        val line = highlight.x.toString().split(".")
                        val x = Integer.parseInt(highlight.xPx.toString().split(".")[0])
                        val y = Integer.parseInt(highlight.yPx.toString().split(".")[0])

                        val dataList = if (statisticsType == 2) expenseData else incomeData
                        // A point with an amount above zero opens the popup's data layout and a
                        // server query. A zero point opens the short layout without any query.
                        val hasAmount = dataList!![Integer.parseInt(line[0])].statisticsAmount.toDouble() > 0.0
                        // 面板显示的金额，只有一位小数时补0
                        val point = BigDecimal(highlight.y.toString()).toString()
                        val statisticsAmount =
                            if (point.contains(".") && point.split(".")[1].length <= 1) "${point}0" else point
                        // clickedFlag marks the hint as opened from this touch path. It is not
                        // auto-dismissed, because isLongPress is true; it stays until the handler
                        // above sees clickedFlag set.
                        clickedFlag = true

                        showChartHint(Integer.parseInt(line[0]), hasAmount, x, y, statisticsAmount, true)
                    }
                } catch (e: Exception) {
                }
            }
            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ) {
            }
            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }
            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            }
        })

        requireView().findViewById<LineChart>(R.id.line_chart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // Same derivation as the long-press path, but without a try block. Setting clickedFlag
            // to false lets this hint close on its two-second timer.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // 选中事件回调
                val x = Integer.parseInt(h!!.xPx.toString().split(".")[0])
                val y = Integer.parseInt(h.yPx.toString().split(".")[0])
                val line = h.x.toString().split(".")
                val dataList = if (statisticsType == 2) expenseData else incomeData
                val hasAmount = dataList!![Integer.parseInt(line[0])].statisticsAmount.toDouble() > 0.0
                // 面板显示的金额，只有一位小数时补0
                val point = BigDecimal(h.y.toString()).toString()
                val statisticsAmount =
                    if (point.contains(".") && point.split(".")[1].length <= 1) "${point}0" else point
                clickedFlag = false
                showChartHint(Integer.parseInt(line[0]), hasAmount, x, y, statisticsAmount, false)
            }
            override fun onNothingSelected() {
            }
        })
    }

    /**
     * x and y are pixel offsets inside the line chart. They are added to the chart's
     * on-screen position to place the popup. i must index the current expense or income list.
     */
    fun showChartHint(i: Int, hasAmount: Boolean, x: Int, y: Int, amount: String, isLongPress: Boolean) {
        // Closing any visible hint first keeps one popup on screen. hintPopup is then replaced by
        // a new window.
        if (hintPopup != null) {
            if (hintPopup!!.isShowing) {
                hintPopup!!.dismiss()
            }
        }

        MobclickAgent.onEvent(requireActivity(), "chartHint")

        // The layout is inflated with no parent, so its size comes from the PopupWindow's
        // WRAP_CONTENT parameters and the measure call below.
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.popup_chart_hint, null)
        // The last argument makes the window not focusable, and outside touches are enabled on it.
        hintPopup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        hintPopup!!.isOutsideTouchable = true

        val data = if (statisticsType == 2) expenseData else incomeData
        // i must index the list of the tab that is selected now, not the tab that was selected
        // when the point was drawn.
        val statisticsData = data!![i]

        // 控制列表内容的可见性
        val llHasData = view.findViewById<LinearLayout>(R.id.ll_has_data)
        val tvLookMore = view.findViewById<TextView>(R.id.tv_look_more)
        val tvAmount = view.findViewById<TextView>(R.id.tv_amount)

        // When the point has an amount, one bill (page 1, size 1, sorted by bill_amount) is
        // queried for the point's index date range. The popup is shown only after that query
        // returns code 200, so offline or failing queries show at most a toast.
        if (hasAmount) {
            llHasData.visibility = View.VISIBLE

            val mapParams: MutableMap<String, Any> = HashMap()
            mapParams["pageNum"] = 1
            mapParams["pageSize"] = 1
            mapParams["billType"] = statisticsType
            mapParams["startDate"] = statisticsData.indexStartDate!!
            mapParams["endDate"] = statisticsData.indexEndDate!!
            mapParams["sortField"] = "bill_amount"

            if (NetworkUtils.isNetworkAvailable()) {
                chartJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val result = ApiClient(1).getService().queryBillList(mapParams)
                        if (result.code == 200) {
                            tvAmount.text = amount
                            tvLookMore.visibility = View.VISIBLE

                            // The popup is centred horizontally on the point, with its bottom edge
                            // at the point. With the chart at (0, 400), a point at (150, 200) and
                            // a 120×60 popup, it is placed at (90, 540).
                            val location = IntArray(2)
                            requireView().findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
                            // measure(0, 0) passes unspecified specs, which yields the content's
                            // natural size before the window is shown; that size is needed to
                            // compute the position.
                            hintPopup!!.contentView.measure(0, 0)
                            val popupHeight = hintPopup!!.contentView.measuredHeight
                            val popupWidth = hintPopup!!.contentView.measuredWidth
                            hintPopup!!.showAtLocation(view, Gravity.NO_GRAVITY,
                                location[0] + x - popupWidth / 2, location[1] + y - popupHeight)

                            // Only hints from value selection close themselves. The delayed call
                            // acts on whatever hintPopup refers to when it fires.
                            if (!isLongPress) {
                                view.postDelayed({ dismissHintPopup() }, 2000)
                            }
                        } else {
                            ToastHelper.show(result.message)
                        }
                    } catch (e: Exception) {
                    }
                }
            } else {
                ToastHelper.show("网络连接失败")
            }
        } else {
            // Without an amount, the short popup is shown at once and no query is made.
            llHasData.visibility = View.GONE

            // 获取屏幕宽度
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels

            // 获取折线图的绝对坐标
            val location = IntArray(2)
            requireView().findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)

            hintPopup!!.contentView.measure(0, 0)
            val y2 = hintPopup!!.contentView.measuredHeight
            val x2 = hintPopup!!.contentView.measuredWidth
            // dpToPx(21) shifts the left-overflow test; at density 3 it is 63 px.
            val offset = dpToPx(21f)

            // 弹窗超出屏幕右侧时靠左显示，超出左侧时向右修正，否则居中显示
            if (x2 + x > screenWidth) {
                // The overflow test adds the point's x inside the chart to the popup width,
                // without the chart's screen offset. With a 1080 px screen, x 850 and a 300 px
                // popup, the test is true and the left edge goes 10 px left of the point.
                hintPopup!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10, location[1] + y - y2)
            } else {
                val left = x + offset
                val halfWidth = x2 / 2
                if (left - halfWidth < 0) {
                    // The left edge is pulled further left by x + offset. With x 20, an offset of
                    // 63 and a 300 px popup, 83 − 150 is below zero, so left becomes location[0] +
                    // 20 − 10 − 83.
                    hintPopup!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10 - left, location[1] + y - y2)
                } else {
                    // Otherwise the popup is centred on the point, shifted 10 px left.
                    hintPopup!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10 - halfWidth, location[1] + y - y2)
                }
            }

            if (!isLongPress) {
                view.postDelayed({ dismissHintPopup() }, 2000) // 延迟2秒后关闭弹窗
            }
        }
    }

    /**
     * Uses the system density rather than the activity's resources. Adding 0.5 before truncating
     * rounds positive values to the nearest integer: 21 dp at density 2.75 gives 57.75 + 0.5 =
     * 58.25, which becomes 58.
     */
    fun dpToPx(dp: Float): Int {
        val density: Float = Resources.getSystem().displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Does nothing when there is no popup or it is already closed.
     */
    private fun dismissHintPopup() {
        if (hintPopup != null) {
            if (hintPopup!!.isShowing) {
                hintPopup!!.dismiss()
            }
        }
    }

    /**
     * The toggle state is read from the button text: "查看全部" means the list is currently folded.
     * Folding takes subList(0, 5), which needs at least five items; setMonthBill hides ly_unfold
     * when there are five or fewer. Nothing changes when allBills is empty.
     */
    private fun onUnfoldClick(view: View) {
        if (allBills.size > 0) {
            visibleBills.clear()
            if (requireView().findViewById<TextView>(R.id.tv_unfold).text.toString() == "查看全部") {
                requireView().findViewById<TextView>(R.id.tv_unfold).text = "收起全部"
                requireView().findViewById<ImageView>(R.id.iv_unfold).setImageResource(R.mipmap.ic_open)
                visibleBills.addAll(allBills)
            } else {
                requireView().findViewById<TextView>(R.id.tv_unfold).text = "查看全部"
                requireView().findViewById<ImageView>(R.id.iv_unfold).setImageResource(R.mipmap.ic_up)
                visibleBills.addAll(allBills.subList(0, 5))
            }
            monthAdapter!!.notifyDataSetChanged()
        }
    }

    // 监听RecyclerView的子View的点击事件抽出的方法
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_delete) {
            MobclickAgent.onEvent(activity, "deleteBill")
            // 点击删除按钮
            val dailyBillItem = visibleBills[position]

            // 判断当前位置的数据是dailyBillDetail还是userAccountBook
            if (dailyBillItem.dailyBillDetail != null) {
                val dailyBillDetail = dailyBillItem.dailyBillDetail
                val deleteDailyId = dailyBillDetail!!.id //点击项id
                // Logged-in deletions go to the server and then reload. Offline deletions edit the
                // cached months in place and save them back.
                if (LoginHelper.isLogin()) {
                    deleteDailyBill(deleteDailyId)
                } else {
                    //删除账单离线逻辑处理
                    val billList = BillCache.getDailyBills()
                    // Finds the first cached month whose date equals the yyyy-MM key, then removes
                    // the day with the clicked id and subtracts its amounts from the month totals.
                    // For example, totals of 500 income and 300 expense and a day of 100 and 40
                    // become 400 and 260. flag stops any later match.
                    if (billList != null) {
                        var flag = false
                        for (data in billList) {
                            val monthKey = "$year" + "-" + (if (month!! < 10) "0" + "$month" else "$month")
                            // 如果日期匹配
                            if (monthKey == data.date && !flag) {
                                val homeBillBean = data.jzHomeBillBean!!
                                val dailyBillDetailList = homeBillBean.dailyBillDetailList
                                val totalIncomeAmount = homeBillBean.totalIncomeAmount
                                val totalExpenditureAmount = homeBillBean.totalExpenditureAmount
                                for (detail in dailyBillDetailList!!) {
                                    if (detail.id == deleteDailyId && !flag) {
                                        val incomeAmount = detail.incomeAmount
                                        val expenditureAmount = detail.expenditureAmount
                                        homeBillBean.totalIncomeAmount =
                                            BigDecimal(totalIncomeAmount).subtract(BigDecimal(incomeAmount)).toString()
                                        homeBillBean.totalExpenditureAmount =
                                            BigDecimal(totalExpenditureAmount).subtract(BigDecimal(expenditureAmount)).toString()
                                        dailyBillDetailList.remove(detail)
                                        flag = true
                                        // The break right after remove leaves the for-each before
                                        // its iterator advances again; a standard mutable list's
                                        // iterator throws on the next step after a removal.
                                        break
                                    }
                                }
                            }
                        }

                        // The cache is saved whether or not a matching day was found.
                        BillCache.saveDailyBills(billList)

                        refreshing = false
                        needReload = false

                        // Only the month list is rebuilt from the edited cache; the statistics and
                        // charts are not recomputed here.
                        updateMonthBillState()
                    }
                }
            } else {
                // 当前位置的数据是userAccountBook
                val userAccountBook = dailyBillItem.userAccountBook
                // The entry's id, parent day id, amount and type name are read before the branch,
                // because the offline search needs all four.
                val userAccountBooksId = userAccountBook!!.id //点击项id
                val userAccountBooksDailyBillId = dailyBillItem.userAccountBook!!.dailyBillId
                val userAccountBookTotalAmount = dailyBillItem.userAccountBook!!.billAmount
                val userAccountBookTypeName = dailyBillItem.userAccountBook!!.billTypeName

                if (LoginHelper.isLogin()) {
                    deleteUserBook(userAccountBooksId)
                } else {
                    //删除账单离线逻辑处理
                    val billList = BillCache.getDailyBills()
                    // Walks the matching month, then the day whose id equals the entry's
                    // dailyBillId, then the entry with the clicked id. The amount is subtracted
                    // from both that day's and the month's income when billTypeName is "收入", and
                    // from expense otherwise.
                    if (billList != null) {
                        var flag = false
                        for (data in billList) {
                            val monthKey = "$year" + "-" + (if (month!! < 10) "0" + "$month" else "$month")
                            // 如果日期匹配
                            if (monthKey == data.date && !flag) {
                                val homeBillBean = data.jzHomeBillBean!!
                                val dailyBillDetailList = homeBillBean.dailyBillDetailList
                                for (detail in dailyBillDetailList!!) {
                                    if (detail.id == userAccountBooksDailyBillId && !flag) {
                                        val accountList = detail.userAccountBooks
                                        for (book in accountList!!) {
                                            if (book.id != userAccountBooksId || flag) {
                                                continue
                                            }
                                            // For example, a day income of "200" minus an entry of
                                            // "50" stores "150", and the month total drops by the
                                            // same 50.
                                            if (userAccountBookTypeName == "收入") {
                                                detail.incomeAmount =
                                                    BigDecimal(detail.incomeAmount).subtract(
                                                        BigDecimal(userAccountBookTotalAmount)).toString()
                                                homeBillBean.totalIncomeAmount =
                                                    BigDecimal(homeBillBean.totalIncomeAmount).subtract(
                                                        BigDecimal(userAccountBookTotalAmount)).toString()
                                            } else {
                                                detail.expenditureAmount =
                                                    BigDecimal(detail.expenditureAmount).subtract(
                                                        BigDecimal(userAccountBookTotalAmount)).toString()
                                                homeBillBean.totalExpenditureAmount =
                                                    BigDecimal(homeBillBean.totalExpenditureAmount).subtract(
                                                        BigDecimal(userAccountBookTotalAmount)).toString()
                                            }
                                            accountList.remove(book)
                                            flag = true
                                            break
                                        }

                                        // 当天已无账单时移除整天记录
                                        if (accountList.size == 0) {
                                            // This check runs on the matched day after the entry
                                            // loop, whether or not an entry was removed. An
                                            // emptied day is dropped and the day loop is left at
                                            // once.
                                            dailyBillDetailList.remove(detail)
                                            break
                                        }
                                    }
                                }
                            }
                        }

                        // The cache is saved whether or not an entry was removed.
                        BillCache.saveDailyBills(billList)

                        refreshing = false
                        needReload = false

                        updateMonthBillState()
                    }
                }
            }
        } else if (view.id == R.id.ll_detail) {
            // 点击账单项查看详情
            val dailyBillItem = visibleBills[position]

            // Only bill items open the editor; tapping a day header does nothing.
            if (dailyBillItem.userAccountBook != null) {

                val userAccountBooksItem = dailyBillItem.userAccountBook

                val intent = Intent(context, BillEntryActivity::class.java)

                intent.putExtra("billId", userAccountBooksItem!!.id)
                intent.putExtra("accountType", "标准账本") // 标准账本
                intent.putExtra("dailyBillId", userAccountBooksItem.dailyBillId)
                intent.putExtra("billTypeName", userAccountBooksItem.billTypeName)
                intent.putExtra("billName", userAccountBooksItem.billName)
                intent.putExtra("billAmount", userAccountBooksItem.billAmount.toString())
                intent.putExtra("billDate", userAccountBooksItem.billDate)
                intent.putExtra("remarks", userAccountBooksItem.remarks)
                intent.putExtra("tagName", userAccountBooksItem.tagName)
                intent.putExtra("billType", userAccountBooksItem.billType)

                // chooseMonth uses the same zero-padded yyyy-MM key as the cache and the server
                // query.
                intent.putExtra("chooseMonth", "$year" + "-" + (if (month!! < 10) "0" + "$month" else "$month"))
                // Request code 100 is matched in onActivityResult to reload after the editor
                // closes.
                startActivityForResult(intent, 100)
            }
        }
    }

    /**
     * The reload runs for request 100 whatever the resultCode, so leaving the editor without
     * saving also reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            loadBillData()
        }
    }

    // 支出
    private fun onExpenseTabClick(view: View) {
        // Switching tabs makes no request: it redraws from the lists already held. The active tab
        // is marked by its larger text size.
        statisticsType = 2
        requireView().findViewById<TextView>(R.id.tv_in).textSize = 12f
        requireView().findViewById<TextView>(R.id.tv_out).textSize = 14f
        // The balance is recomputed from the displayed totals, which must hold parseable numbers;
        // the "0.00" reset in loadBillData keeps them parseable.
        requireView().findViewById<TextView>(R.id.tv_balance).text =
            BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString()).subtract(
                BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())
            ).toPlainString()
        drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
        drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)
        refreshTypeList()
    }

    // 收入
    private fun onIncomeTabClick(view: View) {
        // Mirror of onExpenseTabClick for income: only the type value and the two text sizes
        // differ.
        statisticsType = 1
        requireView().findViewById<TextView>(R.id.tv_in).textSize = 14f
        requireView().findViewById<TextView>(R.id.tv_out).textSize = 12f
        requireView().findViewById<TextView>(R.id.tv_balance).text =
            BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString()).subtract(
                BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())
            ).toPlainString()
        drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
        drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)
        refreshTypeList()
    }

    /**
     * Refills typeList in place from the selected tab's types. The adapter is notified and then
     * given the selected tab's total as text.
     */
    private fun refreshTypeList() {
        typeList?.clear()
        typeList?.addAll((if (statisticsType == 2) expenseTypes else incomeTypes)!!)
        typeAdapter?.notifyDataSetChanged()
        typeAdapter!!.setAmount(requireView().findViewById<TextView>(
            if (statisticsType == 2)
                R.id.tv_amount_out
            else
                R.id.tv_amount_in
        ).text.toString())
    }

    /**
     * Logged-out list source: scans the cache for the selected month's entries with billType 1.
     * Each match calls setMonthBill, so when several entries match, the last one is shown. With no
     * match, the list area switches to the no-bill panel without clearing allBills or
     * visibleBills.
     */
    fun updateMonthBillState() {
        val billList = BillCache.getDailyBills()
        var found = false
        if (billList != null) {
            for (data in billList) {
                val monthKey = "$year" + "-" + (if (month!! < 10) "0" + "$month" else "$month")
                // 当月的标准账本
                if (data.date == monthKey && 1 == data.billType) {
                    setMonthBill(data.jzHomeBillBean!!)
                    found = true
                }
            }
        }
        if (!found) {
            requireView().findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }
        // The indicators are finished here because this path never goes through requestMonthBills.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Flattens a month into allBills and fills visibleBills. dailyBillDetailList must be non-null,
     * because it is dereferenced with !!.
     */
    fun setMonthBill(data: HomeBillBean) {
        allBills.clear()
        visibleBills.clear()
        requireView().findViewById<RecyclerView>(R.id.rv_month_bill).removeAllViews()
        val dailyBillDetailList = data.dailyBillDetailList!!
        if (dailyBillDetailList.isNotEmpty()) {
            for (detail in dailyBillDetailList) {
                // A header is added before its day's bills and removed again when the day has
                // none. Days A with 2 bills, B with none and C with 1 give [A, a1, a2, C, c1].
                val headerItem = BillListItem(true, detail)
                allBills.add(headerItem)
                val userAccountBooks = detail.userAccountBooks
                var hasBooks = false
                if (userAccountBooks != null && userAccountBooks.isNotEmpty()) {
                    for (book in userAccountBooks) {
                        allBills.add(BillListItem(book))
                        hasBooks = true
                    }
                }
                // 没有账单的日期不显示
                if (!hasBooks) {
                    allBills.remove(headerItem)
                }
            }
        }
        if (allBills.size > 0) {
            // nv_data is shown here only when logged in, so the logged-out path keeps it hidden.
            if (LoginHelper.isLogin()) {
                requireView().findViewById<LinearLayout>(R.id.nv_data).visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.GONE
            // 默认最多展示5条
            if (allBills.size > 5) {
                visibleBills.addAll(allBills.subList(0, 5))
            } else {
                visibleBills.addAll(allBills)
                requireView().findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.nv_data).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }
        monthAdapter!!.notifyDataSetChanged()
    }

    /**
     * Each element becomes the point (i, amount), with its index as the x label. Every
     * statisticsAmount must parse as a float. Points with an amount above zero get the theme
     * colour and the rest get a transparent circle.
     */
    fun drawLineChart(statisticsDataList: List<StatisticsData.StatisticsDataList>) {

        val entries = ArrayList<Entry>()
        val colors = ArrayList<Int>()
        val labels = ArrayList<String>()
        var maxHeightData = "0"
        var maxHeight = 0f
        var i = 0

        for (bean in statisticsDataList) {
            entries.add(Entry(i.toFloat(), bean.statisticsAmount.toFloat()))
            i++
            labels.add(bean.index.toString())
            // 有金额的点使用主题色，否则使用透明色
            if (bean.statisticsAmount.toFloat() > 0) {
                // maxHeight tracks the largest positive amount and becomes the y-axis maximum. The
                // highest point therefore sits at the top of the axis, and the maximum stays 0
                // when every amount is 0.
                if (bean.statisticsAmount.toFloat() > maxHeight) {
                    maxHeight = bean.statisticsAmount.toFloat()
                }
                colors.add(ColorUtils.getThemeColor(requireActivity()))
            } else {
                colors.add(resources.getColor(R.color.view_color_0)) // 透明圆点
            }
            if (maxHeightData.toFloat() < bean.statisticsAmount.toFloat()) {
                maxHeightData = bean.statisticsAmount
            }
        }

        val dataSet = LineDataSet(entries, "")
        dataSet.setDrawValues(false)
        dataSet.setLineWidth(2.5f)
        dataSet.setCircleColors(colors)
        dataSet.setColor(Color.parseColor("#F66F48"))
        dataSet.setDrawFilled(true)
        dataSet.setFillDrawable(resources.getDrawable(R.drawable.ic_jizhang_jianbian))
        // The highlight colour is transparent, so a selection draws no highlight lines; the hint
        // popup is the only visible feedback.
        dataSet.setHighLightColor(Color.TRANSPARENT)
        dataSet.setDrawValues(true)

        val lineData = LineData(dataSet)
        requireView().findViewById<LineChart>(R.id.line_chart).data = lineData

        // Set on the data object after the data set, this is the setting that takes effect: no
        // values are drawn on the points.
        lineData.setDrawValues(false)

        val xAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setAxisMinimum(0f)
        xAxis.setTextColor(Color.parseColor("#999999"))
        xAxis.setTextSize(10f)
        xAxis.setDrawGridLines(false)

        val yAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft
        yAxis.setAxisMinimum(0f)
        yAxis.setDrawGridLines(true)
        yAxis.axisMaximum = maxHeight
        yAxis.setGridColor(Color.parseColor("#999999"))

        requireView().findViewById<LineChart>(R.id.line_chart).legend.setEnabled(false) // 隐藏图例
        requireView().findViewById<LineChart>(R.id.line_chart).axisRight.setEnabled(false) // 右侧不绘制y轴
        requireView().findViewById<LineChart>(R.id.line_chart).axisLeft.setEnabled(true) // 左侧绘制y轴
        requireView().findViewById<LineChart>(R.id.line_chart).description.setEnabled(false)

        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))

        // With more than 12 labels, 12 are requested without forcing; otherwise the exact count is
        // forced. For example, 31 points give 12 labels, and 7 points give exactly 7.
        if (labels.size != 1 && labels.size > 12) {
            xAxis.setLabelCount(12)
        } else {
            xAxis.setLabelCount(labels.size, true)
        }

        requireView().findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false)

        requireView().findViewById<LineChart>(R.id.line_chart).setNoDataText("暂无数据")

        requireView().findViewById<LineChart>(R.id.line_chart).invalidate()

        requireView().findViewById<LineChart>(R.id.line_chart).animateX(1000)
    }

    /**
     * The slices follow the list order and take at most the first five types. Each slice's value
     * is totalAmount, which must be non-null and numeric; its label is billName. The centre text
     * follows the selected tab.
     */
    fun drawPieChart(mstatisticsDataList: List<StatisticsData.TypeStatisticsList>) {
        // 最多展示前5个分类
        val entries = ArrayList<PieEntry>()

        val mstatisticsDataList = if (mstatisticsDataList.size > 5) mstatisticsDataList.subList(0, 5) else mstatisticsDataList

        // When the list is empty, 0..-1 is an empty range, so no entries are added and the chart
        // gets an empty data set.
        for (i in 0..mstatisticsDataList.size - 1) {
            entries.add(
                PieEntry(
                    mstatisticsDataList[i].totalAmount!!.toFloat(),
                    mstatisticsDataList[i].billName
                )
            )
        }

        val circleChart = requireView().findViewById<PieChart>(R.id.circle_chart)
        // Both radii derive from dpToPx(165). At density 3 that is 495, which gives 247.5 for the
        // transparent circle and 49.5 for the hole.
        circleChart.setTransparentCircleRadius(dpToPx(165f).toFloat() / 2)
        circleChart.description.setEnabled(false)
        circleChart.setDrawHoleEnabled(true)
        circleChart.setHoleColor(Color.WHITE)
        circleChart.setHoleRadius(dpToPx(165f).toFloat() / 10)
        circleChart.animateXY(1000, 1000)
        circleChart.centerText = if (statisticsType == 2) "总支出" else "总收入"
        circleChart.setCenterTextColor(Color.GRAY)
        circleChart.setCenterTextRadiusPercent(dpToPx(165f) / 2f)
        circleChart.setCenterTextSize(10f)
        circleChart.setCenterTextTypeface(null)
        circleChart.setDrawCenterText(true)

        val dataSet = PieDataSet(entries, "")
        dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
        dataSet.setValueLinePart1OffsetPercentage(dpToPx(10f).toFloat())
        dataSet.setValueLinePart1Length(0.4f)
        dataSet.setValueLinePart2Length(0.2f)
        dataSet.setValueLineColor(Color.BLACK)
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        circleChart.setDrawEntryLabels(true)
        circleChart.setEntryLabelColor(Color.GRAY)
        circleChart.setEntryLabelTextSize(10f)
        val pieData = PieData(dataSet)
        // The slice values get zero-size text, while the entry labels stay at 10.
        pieData.setValueTextSize(0f)
        circleChart.data = pieData

        val legend = circleChart.legend
        legend.setEnabled(false)
    }

    /**
     * Every request is launched on a new CoroutineScope that is not tied to the lifecycle, so
     * these cancellations are the only thing that stops the jobs. The logout job is not stored and
     * is not cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        //取消请求
        statisticsJob?.cancel()
        queryBillJob?.cancel()
        chartJob?.cancel()
        requestJob?.cancel()
        uploadJob?.cancel()
        deleteDailyBillJob?.cancel()
        deleteUserBookJob?.cancel()
    }

    /**
     * Pairs with the registration in initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 取消对事件总线的注册
        EventBus.getDefault().unregister(this)
    }

    /**
     * Clears the stored token, login flag and phone before calling sendLogoutRequest, which reads
     * login_token after this.
     */
    fun loginExpired() {
        SpUtils.put("login_token", "")
        SpUtils.put("is_login", false)
        SpUtils.put("login_phone", "")
        ToastHelper.show("登录失效，请重新登录")
        sendLogoutRequest()
    }

    /** The helpers' names for this screen's members of the same role. */
    var nonZeroTypeCount = 0
    var avgAmount: String? = null
    /**
     * Read-only view of dateMode.
     */
    val pickerMode get() = dateMode

    /**
     * Runs only the income half of the chain. That half still redraws the charts with whatever
     * expense data is currently held.
     */
    fun loadStatistics() = requestIncomeStatistics()

    fun logout() = loginExpired()

    /**
     * Full reload through loadBillData, following the same logged-in or logged-out branch.
     */
    fun refreshAllStatic() = loadBillData()

    fun refreshTypeListStatic() = refreshTypeList()

    /**
     * Sets needReload from outside; the offline deletes reset it to false.
     */
    fun setNeedReload(reload: Boolean) {
        needReload = reload
    }

    fun setRefreshing(refresh: Boolean) {
        refreshing = refresh
    }

    /**
     * A LinkedHashMap keeps the parameters in insertion order. The request's result is ignored,
     * and exceptions are swallowed, so the local logout does not wait for the server.
     */
    fun sendLogoutRequest() {
        // 退出登录接口
        val mapLogoutParams: MutableMap<String, Any> = LinkedHashMap()
        mapLogoutParams["appSource"] = "tmrl"
        mapLogoutParams["reqimei"] = DeviceUtils.getUniqueDeviceId()
        if (!SpUtils.getString("login_token").isNullOrEmpty()) {
            mapLogoutParams["token"] = SpUtils.getString("login_token")
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                ApiClient(1).getService().logout(mapLogoutParams)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Delivered on the main thread, because the handlers touch views. Tags -1 and 100 reload, tag
     * 1 handles a completed login, and any other tag does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BillChangeEvent) {
        val tag = event.tag
        if (tag == -1 || tag == 100) {
            // 账单有修改，需要刷新
            loadBillData()
        } else if (tag == 1) {
            // 登录成功
            requireView().findViewById<LinearLayout>(R.id.nv_data).visibility = View.VISIBLE
            // After login, the data panel is shown and the no-data panel hidden before any cached
            // bills are handled.
            requireView().findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE

            // A null or empty cache only reloads.
            val billList = BillCache.getDailyBills() ?: ArrayList()
            if (billList != null) {
                if (billList.size > 0) {

                    // 如果有本地缓存，先上传本地缓存到服务器，再刷新页面
                    val bean = AccountBookList()
                    // Starts the upload body that collects every cached entry.
                    bean.userAccountBooks = ArrayList()

                    // Collects every cached entry across all months and days into one upload list.
                    // Each entry takes booksType from its month's billType, and its amount is
                    // parsed into a BigDecimal. The month, day and entry lists must all be
                    // non-null.
                    for (dailyBill in billList) {
                        val homeBillBean = dailyBill.jzHomeBillBean!!
                        val homeBillList = homeBillBean.dailyBillDetailList!!

                        for (dailyBillDetail in homeBillList) {
                            val accountList = dailyBillDetail.userAccountBooks!!
                            for (userAccount in accountList) {
                                val mUserAccount = AccountBookList.UserAccount() // 账本记录

                                mUserAccount.billAmount = BigDecimal(userAccount.billAmount) // 账单金额
                                mUserAccount.billDate = userAccount.billDate // 账单日期
                                mUserAccount.billName = userAccount.billName // 账单名称
                                mUserAccount.booksType = dailyBill.billType // 当前账本类型
                                mUserAccount.billType = userAccount.billType
                                mUserAccount.remarks = userAccount.remarks // 备注
                                mUserAccount.tagName = userAccount.tagName
                                bean.userAccountBooks!!.add(mUserAccount)
                            }
                        }
                    }

                    // With a network, the entries are uploaded if there are any, and the reload
                    // then happens after a successful upload. If every cached day is empty, the
                    // screen reloads directly. Without a network, only a toast is shown and the
                    // screen is not reloaded.
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (bean.userAccountBooks != null && bean.userAccountBooks!!.size > 0) {
                            uploadBills(bean)
                            return
                        }
                        loadBillData()
                        return
                    }
                    ToastHelper.show("网络连接失败")
                    return
                }
                loadBillData()
            }
        }
    }

}

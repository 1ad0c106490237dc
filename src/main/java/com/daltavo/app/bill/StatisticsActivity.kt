/*
 * Shows bill statistics for one month or a chosen date range: an amount line chart, a
 * top-categories pie chart, a category list and the month's daily bills. For a logged-in user,
 * loadData calls requestData for the month's bills. On success that chains to
 * requestExpenseStatistics, which chains to requestIncomeStatistics, and only that last step
 * redraws the charts and category list for the active tab. Expense and income results are kept in
 * parallel fields, so switching tabs redraws from memory without a request. A logged-out user sees
 * bills from LocalBillStore with zeroed statistics, and deletes edit that stored data instead of
 * calling the server. BillChangeEvent posts on EventBus trigger reloads or an upload of local
 * bills, and the stored coroutine jobs are cancelled in onDestroy.
 */
package com.daltavo.app.bill

import android.widget.TextView
import com.network.core.ApiClient
import com.account.core.LoginHelper as ResponseCodeUtil
import com.common.core.ToastHelper
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.StatisticsData
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.jf.calendar.skywhooping.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import common.utils.ApiResponse.ClickUtils as ClickUtil
import common.util.core.DeviceUtils
import com.common.core.NetworkUtils
import com.androidx.utilcode.CoreMmkvUtils as SPUtils
import common.utils.ApiResponse.UiUtils as StatusBarUtil
import app.common.ApiResponse.ColorUtils as ThemeColorUtil
import app.helper.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.core.bill.BillCache as LocalBillStore
import app.ui.view.dialog.date.DateRangePickerDialog
import com.app.core.bill.dialog.MonthPickerDialog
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
import com.network.core.ApiClient as RetrofitClient
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.daltavo.bill.activity.BillEntryActivity

/**
 * Screen built on BaseActivity2. initView wires views and starts the first load, initListener
 * attaches the line chart handlers, and getLayoutId supplies activity_statistics.
 */
class StatisticsActivity : BaseActivity2() {


    /**
     * Number of categories in the last requestOutData response whose totalAmount string is not
     * "0". It is reset to 0 before each count, so repeated responses do not add up.
     */
    private var typeCount = 0

    /**
     * Holds the averageAmount string of the last successful requestOutData response.
     */
    private var averageAmount: String? = null

    /**
     * Runs queryStatistics on the Main dispatcher with the caller's parameters. On code 200 it
     * writes the total, counts the categories and stores the daily, category and tag lists through
     * their setters. An expired token leads to redirectToLogin, and any other code or exception
     * hides loading and shows a toast.
     */
    private suspend fun requestOutData(param: Map<String, Any?>) = withContext(Dispatchers.Main) {
        try {
            val apiService = ApiClient(1).getService()
            val response = apiService.queryStatistics(param)

            // The branches are tried in order, so the token-expiry check only sees responses whose
            // code is not 200.
            when {
                response.code == 200 -> {
                    // Starts the count from zero before the loop adds one per nonzero category.
                    setTypeCount(0)
                    val data = response.data
                    //统计
                    findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
                    averageAmount = data.averageAmount
                    if (data.typeStatisticsList != null) {
                        if (data.typeStatisticsList!!.size > 0) {
                            // The size check above keeps this range from being 0..-1. Example:
                            // amounts "12.00", "0", "3.50" give a typeCount of 2.
                            for (i in 0..data.typeStatisticsList!!.size - 1) {
                                // only categories whose amount is not "0" are counted
                                if (!data.typeStatisticsList!![i].totalAmount.equals("0")) {
                                    setTypeCount(typeCount + 1)
                                }
                            }
                        }
                    }

                    //每天统计数据
                    setStatisticsExpense(data.statisticsDataList)
                    //分类统计数据
                    setTypeStatisticsExpense(data.typeStatisticsList)

                    //标签统计数据
                    setTagStatisticsIncome(data.tagStatisticsList)
                    hideLoading()
                }

                // ResponseCodeUtil is the import alias of LoginHelper, and it decides whether the
                // code and message mean an expired token.
                ResponseCodeUtil.isTokenExpired(response.code, response.message) -> {
                    redirectToLogin()
                }

                else -> {
                    hideLoading()
                    ToastHelper.showToast(response.message)
                }
            }

        } catch (e: Exception) {
            // Network failures and parse failures both end here, and the toast shows the
            // exception's toString text.
            hideLoading()
            ToastHelper.showToast(e.toString())
        }
    }

    /**
     * Runs on the IO dispatcher and requests a token, sending the device id from DeviceUtils along
     * with the parameters. The token is stored under "login_token" only when the code is 200 and
     * data is present, so a failed call leaves any stored token unchanged.
     */
    private suspend fun getToken(param: Map<String, Any?>) = withContext(Dispatchers.IO) {
        try {
            val apiService = ApiClient(1).getService()
            val loginresponse = apiService.getToken(param, DeviceUtils.getUniqueDeviceId())

            if (loginresponse.code == 200 && loginresponse.data != null) {
                // SPUtils is the alias of CoreMmkvUtils. logout later reads this same
                // "login_token" key.
                SPUtils.put("login_token", loginresponse.data.token)
            }

        } catch (e: Exception) {
            // a failed token request is ignored
        }
    }

    private fun setTypeCount(i: Int) {
        typeCount = i
    }

    /**
     * Drops null elements and copies the rest into a new mutable list. A null argument makes
     * statisticsExpense null, so code that reads it with !! needs a non-null list here.
     */
    fun setStatisticsExpense(dataList: List<StatisticsData.StatisticsDataList?>?) {
        statisticsExpense = dataList?.filterNotNull()?.toMutableList()
    }

    /**
     * Same filtering as setStatisticsExpense, applied to the expense category list that
     * drawPieChart and updateTypeAdapter read.
     */
    fun setTypeStatisticsExpense(typeStatisticsList: List<StatisticsData.TypeStatisticsList?>?) {
        typeStatisticsExpense = typeStatisticsList?.filterNotNull()?.toMutableList()
    }

    /**
     * Same filtering, stored as the income tag list.
     */
    fun setTagStatisticsIncome(tagStatisticsList: List<StatisticsData.TagStatisticsList?>?) {
        tagStatisticsIncome = tagStatisticsList?.filterNotNull()?.toMutableList()
        //设置标签统计数据
    }

    private fun hideLoading() {
        //隐藏加载圈
    }

    /**
     * Delegates to loginExpired, which clears the stored login fields and posts a server logout.
     */
    private fun redirectToLogin() {
        loginExpired()
        //跳转到登录页面
    }


    /**
     * Both requestExpenseStatistics and requestIncomeStatistics assign this field, so it holds
     * whichever request was launched last.
     */
    private var statisticsJob: Job? = null
    /**
     * End of the custom range, set with startDate by the DateRangePickerDialog listener. Both are
     * read with !! when statisticsMode is 0.
     */
    private var endDate: String? = null
    /**
     * Set to true by a long-press popup and false by a tap popup. onChartGestureEnd dismisses the
     * popup only when it is true, so long-press popups close when the finger lifts and tap popups
     * wait for their 2000 ms timer.
     */
    var highlightActive: Boolean = false
    /**
     * Reset to 0, together with incomeCount, when loadData takes the logged-out path.
     */
    private var expenseCount: Int = 0
    private var deleteDailyBillJob: Job? = null
    /**
     * Adapter for the ry_type category list. It is backed by typeAdapterData and created once in
     * initView.
     */
    private var typeAdapter: TypeStatisticsAdapter? = null
    /**
     * Set to the current year in initView and replaced by the month picker. It is read with !! in
     * every request, so initView must run first.
     */
    var selectedYear: Int? = null
    /**
     * Written through the companion's setRefreshing and reset to false after a local delete.
     */
    private var needRefresh: Boolean = false
    /**
     * Bound to visibleBillItems, so it shows whatever subset that list currently holds.
     */
    private var monthBillAdapter: BillMonthAdapter? = null
    private var requestJob: Job? = null
    /**
     * Written through the companion's setNeedReload and reset to false after a local delete.
     */
    private var needsReload: Boolean = false
    /**
     * At most one popup is referenced here, because showChartPopup dismisses the previous one
     * before it stores a new one.
     */
    var chartHintPopup: PopupWindow? = null
        private set
    private var chartJob: Job? = null
    /**
     * Created on the first tap of tv_time in range mode and reused after that. The month dialog,
     * by contrast, is rebuilt on every tap.
     */
    private var timeDialog: DateRangePickerDialog? = null
    private var monthPickerDialog: MonthPickerDialog? = null
    private var incomeCount: Int = 0
    private var startDate: String? = null
    private var uploadJob: Job? = null
    /**
     * Month from 1 to 12 without padding. Each use formats it with a leading zero below 10, so 3
     * becomes "03".
     */
    var selectedMonth: Int? = null
    private var deleteAccountBookJob: Job? = null
    private var incomeJob: Job? = null

    // 2 = expense, 1 = income
    var billType: Int = 2
        private set

    // 0 = custom date range, 2 = monthly
    var statisticsMode: Int = 2
        private set

    /**
     * The six lists start empty so initView can draw empty charts before any response arrives.
     * Responses replace them with new list objects, while the logged-out path of loadData clears
     * them in place.
     */
    private var typeStatisticsExpense: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()
    var typeStatisticsIncome: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()
    private var statisticsExpense: MutableList<StatisticsData.StatisticsDataList>? = ArrayList()
    var statisticsIncome: MutableList<StatisticsData.StatisticsDataList>? = ArrayList()
    var tagStatisticsExpense: MutableList<StatisticsData.TagStatisticsList>? = ArrayList()
    private var tagStatisticsIncome: MutableList<StatisticsData.TagStatisticsList>? = ArrayList()
    /**
     * The same instance is handed to typeAdapter through setNewData, so updateTypeAdapter refills
     * it in place instead of assigning a new list.
     */
    private var typeAdapterData: MutableList<StatisticsData.TypeStatisticsList>? = ArrayList()
    /**
     * Flattened month list: for each day, a header item followed by that day's bill items, with
     * empty days left out.
     */
    private val dailyBillItems: MutableList<BillListItem> = ArrayList()
    /**
     * The instance is passed to monthBillAdapter, so it is changed in place. It holds either the
     * first 5 items of dailyBillItems or all of them.
     */
    private val visibleBillItems: MutableList<BillListItem> = ArrayList()

    /**
     * Registers for EventBus (unregistered in onDestroy), selects the current year and month,
     * draws empty charts, wires the click handlers and both lists, and then starts loadData.
     */
    override fun initView(bundle: Bundle?) {
        EventBus.getDefault().register(this)
        val rlTitle = findViewById<LinearLayout>(R.id.rl_title)
        StatusBarUtil.setTitlePadding(this, rlTitle)
        MobclickAgent.onEvent(this, "chart")
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
        val calendar = Calendar.getInstance()
        val year = SimpleDateFormat("yyyy").format(calendar.time)
        selectedYear = year.toInt()
        val month = SimpleDateFormat("MM").format(calendar.time)
        // Removes a leading zero from the formatted month, so "03" becomes 3 and "11" stays 11.
        val subMonth = month.substring(0, 1)
        if (subMonth == "0") {
            selectedMonth = month.substring(1, 2).toInt()
        } else {
            selectedMonth = month.toInt()
        }
        val tvDateSelector = findViewById<TextView>(R.id.tv_time)
        // The label shows the year followed by 年 and the unpadded month followed by 月, the same
        // format the month picker listener writes.
        tvDateSelector.text = "${selectedYear}年${selectedMonth}月"

        // Nothing has been fetched yet, so these calls draw empty charts from the initial empty
        // lists for the default expense tab.
        drawLineChart((if (billType == 2) statisticsExpense else statisticsIncome)!!)
        drawPieChart((if (billType == 2) typeStatisticsExpense else typeStatisticsIncome)!!)

        findViewById<LinearLayout>(R.id.ly_out).setOnClickListener { v ->
            onExpenseTabClicked(v)
        }
        findViewById<LinearLayout>(R.id.ly_in).setOnClickListener { v ->
            onIncomeTabClicked(v)
        }
        // ClickUtil guards against repeated taps. AppUtils.toLogin receives loadData as the
        // callback to run after login.
        ClickUtil.setSingleClick(findViewById<TextView>(R.id.tv_login), object : ClickUtil.OnSingleClickListener {
            override fun onSingleClick() {
                val activity = this@StatisticsActivity
                AppUtils.toLogin(activity) { activity.loadData() }
            }
        })
        ClickUtil.setSingleClick(findViewById<ImageView>(R.id.iv_add_bill), object : ClickUtil.OnSingleClickListener {
            override fun onSingleClick() {
                startActivity(Intent(this@StatisticsActivity, BillEntryActivity::class.java))
            }
        })
        ClickUtil.setSingleClick(findViewById<TextView>(R.id.tv_time), object : ClickUtil.OnSingleClickListener {
            override fun onSingleClick() {
                // Mode 0 uses a date-range dialog and the other modes use the month picker.
                if (statisticsMode == 0) {
                    if (timeDialog == null) {
                        timeDialog = DateRangePickerDialog(this@StatisticsActivity)
                    }
                    // The listener is set again on every tap of the reused dialog. A new range
                    // triggers only the statistics requests, not the month bill list.
                    timeDialog!!.setOnDateRangeSelectedListener { start, end ->
                        startDate = start
                        endDate = end
                        requestExpenseStatistics()
                    }
                    timeDialog!!.show()
                    // startDate and endDate must already be set here because they are read with
                    // !!. The range is applied after show().
                    timeDialog!!.setDateRange(startDate!!, endDate!!)
                } else {
                    // The second argument is true only in monthly mode, and setShowMonth below
                    // receives the same flag after the dialog is shown.
                    monthPickerDialog = MonthPickerDialog(this@StatisticsActivity, statisticsMode == 2, false)
                    monthPickerDialog!!.setOnDateSelectedListener { year, month ->
                        selectedYear = year
                        selectedMonth = month
                        findViewById<TextView>(R.id.tv_time).text = "${year}年${month}月"
                        // Reloads both the month bills and the statistics for the newly picked
                        // month.
                        loadData()
                    }
                    monthPickerDialog!!.show()
                    monthPickerDialog!!.setShowMonth(statisticsMode == 2)
                }
            }
        })
        // Starts with the current total text of the active tab. updateTypeAdapter later passes the
        // refreshed total through setAmount.
        typeAdapter = TypeStatisticsAdapter(
            findViewById<TextView>(if (billType == 2) R.id.tv_amount_out else R.id.tv_amount_in).text.toString()
        )
        val ryType = findViewById<RecyclerView>(R.id.ry_type)
        typeAdapter!!.setNewData(typeAdapterData)
        ryType.adapter = typeAdapter
        val layoutManager = LinearLayoutManager(this@StatisticsActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val rvMonthBill = findViewById<RecyclerView>(R.id.rv_month_bill)
        rvMonthBill.layoutManager = layoutManager
        monthBillAdapter = BillMonthAdapter(this@StatisticsActivity, visibleBillItems)
        rvMonthBill.adapter = monthBillAdapter
        findViewById<TextView>(R.id.tv_unfold).setOnClickListener { view ->
            onUnfoldClicked(view)
        }
        // The position refers to the adapter's data, which is visibleBillItems, and
        // onBillChildClicked indexes that list with it.
        monthBillAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onBillChildClicked(adapter, view, position)
        }

        loadData()
    }

    /**
     * Both chart handlers turn a touched point into a list index, pixel coordinates and an amount
     * string, and pass them to showChartPopup. Long press and tap differ only in how the popup is
     * closed.
     */
    override fun initListener() {
        findViewById<LineChart>(R.id.line_chart).setOnChartGestureListener(object : OnChartGestureListener {
            override fun onChartLongPressed(me: MotionEvent?) {
                try {
                    val x = me!!.x
                    val y = me.y
                    // Returns the highlight for the entry nearest to the touch, or null when there
                    // is none.
                    val highlight = findViewById<LineChart>(R.id.line_chart).getHighlightByTouchPoint(x, y)
                    if (highlight != null) {
                        // The integer part of x is the list index, because drawLineChart creates
                        // each entry with x equal to its position. For example, 4.0 becomes "4"
                        // and then index 4.
                        val xList = highlight.x.toString().split(".")
                        // Pixel coordinates are truncated through their string form, so 123.7
                        // becomes 123.
                        val entryX = highlight.xPx.toString().split(".")[0].toInt()
                        val entryY = highlight.yPx.toString().split(".")[0].toInt()
                        val dataList = if (billType == 2) statisticsExpense else statisticsIncome
                        // Checks the stored amount string rather than the chart's float, and the
                        // result decides between a server lookup and a local-only popup.
                        val hasAmount = dataList!![xList[0].toInt()].statisticsAmount.toDouble() > 0.0
                        // A float string such as "12.0" goes through BigDecimal unchanged and is
                        // then padded to "12.00" by the next line.
                        val yText = BigDecimal(highlight.y.toString()).toString()
                        // pad one decimal digit to two, e.g. "12.5" -> "12.50"
                        val amount = if (yText.contains(".") && yText.split(".")[1].length <= 1) yText + "0" else yText
                        highlightActive = true
                        showChartPopup(xList[0].toInt(), hasAmount, entryX, entryY, amount, true)
                    }
                } catch (e: Exception) {
                }
            }

            // Closes the popup only when a long press opened it. Tap popups are left to their own
            // timer.
            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                if (chartHintPopup != null) {
                    if (chartHintPopup!!.isShowing && highlightActive) {
                        chartHintPopup!!.dismiss()
                    }
                }
            }

            // The other gestures need no handling here.
            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {}

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {}

            override fun onChartDoubleTapped(me: MotionEvent?) {}

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {}

            override fun onChartSingleTapped(me: MotionEvent?) {}

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {}
        })
        findViewById<LineChart>(R.id.line_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // A tap selects a value. h is read with !!, and highlightActive is cleared so the end
            // of the gesture does not close this popup.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val entryX = h!!.xPx.toString().split(".")[0].toInt()
                val entryY = h.yPx.toString().split(".")[0].toInt()
                val xList = h.x.toString().split(".")
                val dataList = if (billType == 2) statisticsExpense else statisticsIncome
                val hasAmount = dataList!![xList[0].toInt()].statisticsAmount.toDouble() > 0.0
                val yText = BigDecimal(h.y.toString()).toString()
                val amount = if (yText.contains(".") && yText.split(".")[1].length <= 1) yText + "0" else yText
                highlightActive = false
                showChartPopup(xList[0].toInt(), hasAmount, entryX, entryY, amount, false)
            }

            override fun onNothingSelected() {}
        })
    }

    /**
     * Does nothing but show a toast when offline. Otherwise it requests the month's bills as
     * "<year>-MM", for example month 3 becomes "-03", then shows them and starts the statistics
     * chain.
     */
    fun requestData() {
        if (NetworkUtils.isConnected()) {
            // This standalone Main-dispatcher scope is not tied to the activity lifecycle, so
            // requestJob is kept for onDestroy to cancel.
            requestJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = RetrofitClient(1).getService()
                    val month = if (selectedMonth!! < 10) {
                        "$selectedYear-0$selectedMonth"
                    } else {
                        "$selectedYear-$selectedMonth"
                    }
                    val response = service.queryMonthBill(month, 1)
                    // The refresh and load-more indicators are finished before the code is
                    // checked, so they stop whatever the outcome.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if (response.code == 200) {
                        showMonthBill(response.data)
                        // Statistics are requested only after the month bills succeed, and each
                        // statistics step then chains to the next.
                        requestExpenseStatistics()
                    } else if (AppUtils.isTokenInvalid(response.code, response.message)) {
                        ToastHelper.showToast("登录失效，请重新登录")
                        loginExpired()
                    } else {
                        ToastHelper.showToast(response.message)
                    }
                } catch (e: Exception) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
        } else {
            ToastHelper.showToast("网络连接失败")
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    /**
     * Builds the expense query. year is always sent, mode 2 adds monthly, and mode 0 adds
     * startDate and endDate. Any other mode sends the year alone, plus statisticsMode and a fixed
     * billType of 2.
     */
    fun requestExpenseStatistics() {
        val params: MutableMap<String, Any> = HashMap()
        params["year"] = selectedYear!!
        val mode = statisticsMode
        if (mode != 0) {
            if (mode == 2) {
                params["monthly"] = selectedMonth!!
            }
        } else {
            params["startDate"] = startDate!!
            params["endDate"] = endDate!!
        }
        params["statisticsMode"] = statisticsMode
        params["billType"] = 2
        // Errors are swallowed silently. On success the three expense lists are replaced by the
        // response's lists, the total is shown, and income is requested next.
        statisticsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = RetrofitClient(1).getService().queryStatistics(params)
                if (response.code == 200) {
                    val data = response.data
                    statisticsExpense = data.statisticsDataList
                    typeStatisticsExpense = data.typeStatisticsList
                    tagStatisticsExpense = data.tagStatisticsList
                    findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
                    // The charts are not redrawn here, so the balance and charts update only after
                    // the income total has arrived as well.
                    requestIncomeStatistics()
                } else if (AppUtils.isTokenInvalid(response.code, response.message)) {
                    loginExpired()
                } else {
                    ToastHelper.showToast(response.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Mirrors requestExpenseStatistics with billType 1. When it finishes, both totals are current,
     * so it computes the balance and redraws the active tab.
     */
    fun requestIncomeStatistics() {
        val params: MutableMap<String, Any> = HashMap()
        params["year"] = selectedYear!!
        val mode = statisticsMode
        if (mode != 0) {
            if (mode == 2) {
                params["monthly"] = selectedMonth!!
            }
        } else {
            params["startDate"] = startDate!!
            params["endDate"] = endDate!!
        }
        params["statisticsMode"] = statisticsMode
        params["billType"] = 1
        statisticsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = RetrofitClient(1).getService().queryStatistics(params)
                if (response.code == 200) {
                    val data = response.data
                    statisticsIncome = data.statisticsDataList
                    typeStatisticsIncome = data.typeStatisticsList
                    tagStatisticsIncome = data.tagStatisticsList
                    findViewById<TextView>(R.id.tv_amount_in).text = data.totalAmount
                    // The balance is income minus expense, computed with BigDecimal from the two
                    // labels. For example, "120.50" minus "80.25" gives 40.25, which is then
                    // formatted by AppUtils.formatAmount. Both labels must hold parseable
                    // decimals.
                    findViewById<TextView>(R.id.tv_balance).text = AppUtils.formatAmount(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount_in).text.toString())
                            .subtract(BigDecimal(findViewById<TextView>(R.id.tv_amount_out).text.toString()))
                            .toDouble()
                    )
                    // Redraws from whichever list the active tab selects, so the response that
                    // just arrived is shown only if the income tab is active.
                    drawLineChart((if (billType == 2) statisticsExpense else statisticsIncome)!!)
                    drawPieChart((if (billType == 2) typeStatisticsExpense else typeStatisticsIncome)!!)
                    updateTypeAdapter()
                } else if (AppUtils.isTokenInvalid(response.code, response.message)) {
                    loginExpired()
                } else {
                    ToastHelper.showToast(response.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 更新类型适配器数据
     */
    fun updateTypeAdapter() {
        // Refills the adapter's own list instance from the active tab's categories, notifies the
        // adapter, and then passes the matching total text.
        typeAdapterData?.clear()
        val adapterData = typeAdapterData
        if (adapterData != null) {
            val currentList = if (billType == 2) {
                typeStatisticsExpense
            } else {
                typeStatisticsIncome
            }
            adapterData.addAll(currentList!!)
        }
        typeAdapter?.notifyDataSetChanged()
        typeAdapter!!.setAmount(findViewById<TextView>(if (billType == 2) R.id.tv_amount_out else R.id.tv_amount_in).text.toString())
    }

    /**
     * Rebuilds dailyBillItems from the bean: a header per day followed by each of its account
     * books. For example, day A with 2 books and day B with none give headerA, book, book.
     * dailyBillDetailList must be non-null.
     */
    fun showMonthBill(data: HomeBillBean) {
        dailyBillItems.clear()
        visibleBillItems.clear()
        // Clears the RecyclerView's child views before the adapter is notified at the end of the
        // method.
        findViewById<RecyclerView>(R.id.rv_month_bill).removeAllViews()

        val dailyDetailList = data.dailyBillDetailList!!
        if (dailyDetailList.isNotEmpty()) {
            dailyDetailList.forEach { detail ->
                // 添加日期头部项
                val dateHeader = BillListItem(true, detail)
                dailyBillItems.add(dateHeader)

                // 添加每笔账单
                var hasAccounts = false
                val accountBooks = detail.userAccountBooks
                if (accountBooks != null && accountBooks.isNotEmpty()) {
                    accountBooks.forEach { account ->
                        val accountItem = BillListItem(account)
                        dailyBillItems.add(accountItem)
                        hasAccounts = true
                    }
                }

                // 如果没有账单，移除日期头部
                if (!hasAccounts) {
                    // The header added above is removed again, so days without bills leave no row.
                    dailyBillItems.remove(dateHeader)
                }
            }
        }

        // 根据账单项数量更新UI
        if (dailyBillItems.size > 0) {
            // nv_data is made visible only for a logged-in user. The other views switch on item
            // count alone.
            if (AppUtils.isLogin()) {
                findViewById<LinearLayout>(R.id.nv_data).visibility = View.VISIBLE
            }
            findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.GONE

            // 控制展开按钮显示和显示的项目数量
            if (dailyBillItems.size > 5) {
                visibleBillItems.addAll(dailyBillItems.subList(0, 5))
            } else {
                visibleBillItems.addAll(dailyBillItems)
                findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            }
        } else {
            // 隐藏数据相关的视图
            findViewById<LinearLayout>(R.id.nv_data).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }

        monthBillAdapter!!.notifyDataSetChanged()
    }

    /**
     * Request code 100 is the one used when opening BillEntryActivity for an edit. The screen
     * reloads on return whatever the result code is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView. The jobs run in standalone scopes, so cancelling
        // them here is what stops them after the screen closes.
        EventBus.getDefault().unregister(this)
        // 取消所有Job
        statisticsJob?.cancel()
        incomeJob?.cancel()
        chartJob?.cancel()
        requestJob?.cancel()
        uploadJob?.cancel()
        deleteDailyBillJob?.cancel()
        deleteAccountBookJob?.cancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_statistics
    }

    /**
     * Deletes one bill on the server by id. On code 200 it reloads the whole screen, and an
     * invalid token logs the user out.
     */
    fun deleteAccountBook(id: Long) {
        if (NetworkUtils.isConnected()) {
            deleteAccountBookJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = RetrofitClient(1).getService().deleteUserAccountBook(id)
                    if (response.code == 200) {
                        loadData()
                    } else if (AppUtils.isTokenInvalid(response.code, response.message)) {
                        loginExpired()
                    } else {
                        ToastHelper.showToast(response.message)
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            ToastHelper.showToast("网络连接失败")
        }
    }

    /**
     * Deletes a whole day's bills on the server. Success and failure are handled the same way as
     * in deleteAccountBook.
     */
    fun deleteDailyBill(id: Long) {
        if (NetworkUtils.isConnected()) {
            deleteDailyBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val response = RetrofitClient(1).getService().deleteDailyBill(id)
                    if (response.code == 200) {
                        loadData()
                    } else if (AppUtils.isTokenInvalid(response.code, response.message)) {
                        loginExpired()
                    } else {
                        ToastHelper.showToast(response.message)
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            ToastHelper.showToast("网络连接失败")
        }
    }

    /**
     * Keeps only the first 5 categories in the order they arrive. For example, 7 categories become
     * the first 5. Each totalAmount must be non-null and parse as a Float.
     */
    fun drawPieChart(mstatisticsDataList: List<StatisticsData.TypeStatisticsList>) {
        var mstatisticsDataList = mstatisticsDataList
        val entries = ArrayList<PieEntry>()
        if (mstatisticsDataList.size > 5) {
            mstatisticsDataList = mstatisticsDataList.subList(0, 5)
        }

        for (index in mstatisticsDataList.indices) {
            val totalAmount: Float = mstatisticsDataList[index].totalAmount!!.toFloat()
            val billName = mstatisticsDataList[index].billName
            entries.add(PieEntry(totalAmount, billName))
        }

        val pieChart = findViewById<PieChart>(R.id.circle_chart)
        // The radii come from dpToPx(165f). At density 3.0 that is 495, so this passes 247.5, and
        // setHoleRadius below passes 49.5.
        pieChart.setTransparentCircleRadius(dpToPx(165f) / 2f)
        pieChart.description.isEnabled = false
        pieChart.setDrawHoleEnabled(true)
        pieChart.setHoleColor(Color.WHITE)
        pieChart.setHoleRadius(dpToPx(165f).toFloat() / 10)
        pieChart.animateXY(1000, 1000)
        // The center text follows the active tab: 总支出 for expense and 总收入 for income.
        pieChart.setCenterText(if (billType == 2) "总支出" else "总收入")
        pieChart.setCenterTextColor(Color.GRAY)
        pieChart.setCenterTextRadiusPercent(dpToPx(165f) / 2f)
        pieChart.setCenterTextSize(10f)
        pieChart.setCenterTextTypeface(null)
        pieChart.setDrawCenterText(true)
        val dataSet = PieDataSet(entries, "")
        val pieData = PieData(dataSet)
        // Slice colors come from ColorTemplate.MATERIAL_COLORS.
        dataSet.setColors(*ColorTemplate.MATERIAL_COLORS)
        dataSet.setValueLinePart1OffsetPercentage(dpToPx(10f).toFloat())
        dataSet.setValueLinePart1Length(0.4f)
        dataSet.setValueLinePart2Length(0.2f)
        dataSet.setValueLineColor(Color.BLACK)
        // Labels and values are placed outside the slices and joined by value lines.
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        pieChart.setDrawEntryLabels(true)
        pieChart.setEntryLabelColor(Color.GRAY)
        pieChart.setEntryLabelTextSize(10f)
        // A value text size of 0 hides the numbers. Only the category names show beside the
        // slices.
        pieData.setValueTextSize(0f)
        pieChart.data = pieData
        val legend = pieChart.legend
        legend.isEnabled = false
    }

    /**
     * Plots one point per list element, with x equal to its position and y equal to
     * statisticsAmount. X labels come from each element's index, and positive points use the theme
     * color. For example, amounts "0", "15.5", "8" give points (0,0), (1,15.5), (2,8) and a y-axis
     * maximum of 15.5.
     */
    fun drawLineChart(statisticsDataList: List<StatisticsData.StatisticsDataList>) {
        val entries = ArrayList<Entry>()
        val colors: MutableList<Int> = ArrayList()
        val formattedDates: MutableList<String> = ArrayList()
        var max = "0"
        var value = 0f
        var i = 0
        for (data in statisticsDataList) {
            entries.add(
                Entry(
                    i.toFloat(),
                    data.statisticsAmount.toFloat()
                )
            )
            i++
            formattedDates.add(data.index.toString())
            // Tracks the largest positive amount as a Float for the y-axis maximum. With an empty
            // list or all zeros, that maximum stays 0.
            if (data.statisticsAmount.toFloat() > 0f) {
                if (data.statisticsAmount.toFloat() > value) {
                    value = data.statisticsAmount.toFloat()
                }
                colors.add(ThemeColorUtil.getThemeColor(this))
            } else {
                colors.add(resources.getColor(R.color.view_color_0))
            }
            // Keeps the raw string of the largest amount alongside the float maximum.
            if (max.toFloat() < data.statisticsAmount.toFloat()) {
                max = data.statisticsAmount!!
            }
        }

        val dataSet = LineDataSet(entries, "")
        dataSet.setDrawValues(false)
        dataSet.setLineWidth(2.5f)
        dataSet.setCircleColors(colors)
        dataSet.setColor(Color.parseColor("#FF6ABC"))
        dataSet.setDrawFilled(true)
        dataSet.fillDrawable = resources.getDrawable(R.drawable.ic_jizhang_jianbian)
        // A transparent highlight color hides the highlight lines. The popup marks the selected
        // point instead.
        dataSet.setHighLightColor(Color.TRANSPARENT)
        dataSet.setDrawValues(true)
        val data = LineData(dataSet)
        findViewById<LineChart>(R.id.line_chart).data = data

        // LineData.setDrawValues applies to all of its data sets, so values end up hidden despite
        // the setDrawValues(true) call above.
        data.setDrawValues(false)
        val xAxis: XAxis = findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setAxisMinimum(0f)
        xAxis.setTextColor(Color.parseColor("#999999"))
        xAxis.setTextSize(10f)
        xAxis.setDrawGridLines(false)

        val yAxis = findViewById<LineChart>(R.id.line_chart).axisLeft
        yAxis.setAxisMinimum(0f)
        yAxis.setDrawGridLines(true)
        yAxis.axisMaximum = value
        yAxis.setGridColor(Color.parseColor("#999999"))
        findViewById<LineChart>(R.id.line_chart).legend.isEnabled = false
        findViewById<LineChart>(R.id.line_chart).axisRight.isEnabled = false
        findViewById<LineChart>(R.id.line_chart).axisLeft.isEnabled = true
        findViewById<LineChart>(R.id.line_chart).description.isEnabled = false
        // The labels are the index values collected in the loop, mapped by entry position.
        xAxis.valueFormatter = IndexAxisValueFormatter(formattedDates)
        // More than 12 points get a label count of 12 without forcing. For example, 31 points get
        // 12 labels, while 7 points get exactly 7 forced labels.
        if (formattedDates.size != 1 && formattedDates.size > 12) {
            xAxis.setLabelCount(12)
        } else {
            xAxis.setLabelCount(formattedDates.size, true)
        }
        // Pinch scaling is disabled on the line chart.
        findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.line_chart).setNoDataText("暂无数据")
        findViewById<LineChart>(R.id.line_chart).invalidate()
        findViewById<LineChart>(R.id.line_chart).animateX(1000)
    }

    /**
     * Handles the delete and detail child views of a month-list row, with position indexing
     * visibleBillItems.
     */
    private fun onBillChildClicked(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (view.id == R.id.iv_delete) {
            MobclickAgent.onEvent(this, "deleteBill")
            val item = visibleBillItems[position]
            // A header item carries dailyBillDetail and deletes the whole day. A bill item carries
            // userAccountBook and deletes one bill.
            if (item.dailyBillDetail != null) {
                val billId = item.dailyBillDetail!!.id
                if (AppUtils.isLogin()) {
                    deleteDailyBill(billId)
                } else {
                    // 未登录时在本地账单中删除整日账单
                    val bills = LocalBillStore.getBills()
                    if (bills != null) {
                        var deleted = false
                        for (bill in bills) {
                            // Finds the stored month whose date equals "<year>-MM". The deleted
                            // flag stops further work after the first match.
                            if ("$selectedYear-${if (selectedMonth!! < 10) "0$selectedMonth" else selectedMonth}" == bill.date && !deleted) {
                                val homeBillBean = bill.jzHomeBillBean!!
                                val dailyBillDetailList = homeBillBean.dailyBillDetailList
                                val totalIncomeAmount = homeBillBean.totalIncomeAmount
                                val totalExpenditureAmount = homeBillBean.totalExpenditureAmount
                                for (detail in dailyBillDetailList!!) {
                                    if (detail.id == billId && !deleted) {
                                        val incomeAmount = detail.incomeAmount
                                        val expenditureAmount = detail.expenditureAmount
                                        // The day's amounts are removed from the month totals. For
                                        // example, an income total of "300.00" minus a day income
                                        // of "50.00" becomes "250.00". Every amount string must
                                        // parse as a BigDecimal.
                                        homeBillBean.totalIncomeAmount =
                                            BigDecimal(totalIncomeAmount).subtract(BigDecimal(incomeAmount)).toString()
                                        homeBillBean.totalExpenditureAmount =
                                            BigDecimal(totalExpenditureAmount).subtract(BigDecimal(expenditureAmount)).toString()
                                        dailyBillDetailList.remove(detail)
                                        deleted = true
                                        // The loop breaks right after remove, so the for-each
                                        // iterator is never advanced over the changed list.
                                        break
                                    }
                                }
                            }
                        }
                        // All months are written back, even when no matching entry was found. The
                        // flags are then reset and the local month is shown again.
                        LocalBillStore.saveBills(bills)
                        needRefresh = false
                        needsReload = false
                        showLocalMonthBill()
                    }
                }
            } else {
                val billId = item.userAccountBook!!.id
                // dailyBillId identifies the stored day that holds this bill.
                val dailyBillId = item.userAccountBook!!.dailyBillId
                val billAmount = item.userAccountBook!!.billAmount
                val billTypeName = item.userAccountBook!!.billTypeName
                if (AppUtils.isLogin()) {
                    deleteAccountBook(billId)
                } else {
                    // 未登录时在本地账单中删除单笔账单并更新金额
                    val bills = LocalBillStore.getBills()
                    if (bills != null) {
                        var deleted = false
                        for (bill in bills) {
                            if ("$selectedYear-${if (selectedMonth!! < 10) "0$selectedMonth" else selectedMonth}" == bill.date && !deleted) {
                                val homeBillBean = bill.jzHomeBillBean!!
                                val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                for (detail in dailyBillDetailList) {
                                    if (detail.id == dailyBillId && !deleted) {
                                        val userAccountBooks = detail.userAccountBooks!!
                                        for (book in userAccountBooks) {
                                            if (book.id != billId || deleted) {
                                                continue
                                            }
                                            // A bill type name of 收入 reduces the income totals.
                                            // Any other name reduces expenditure. For example, a
                                            // bill of 20 on a day with expenditure "50" leaves
                                            // "30", and the month total drops by 20 as well.
                                            if (billTypeName == "收入") {
                                                detail.incomeAmount =
                                                    BigDecimal(detail.incomeAmount).subtract(BigDecimal(billAmount)).toString()
                                                homeBillBean.totalIncomeAmount =
                                                    BigDecimal(homeBillBean.totalIncomeAmount).subtract(BigDecimal(billAmount)).toString()
                                            } else {
                                                detail.expenditureAmount =
                                                    BigDecimal(detail.expenditureAmount).subtract(BigDecimal(billAmount)).toString()
                                                homeBillBean.totalExpenditureAmount =
                                                    BigDecimal(homeBillBean.totalExpenditureAmount).subtract(BigDecimal(billAmount)).toString()
                                            }
                                            // Removing and then breaking at once keeps the
                                            // iteration over userAccountBooks valid.
                                            userAccountBooks.remove(book)
                                            deleted = true
                                            break
                                        }
                                        // A day left with no bills is removed, and the loop breaks
                                        // because dailyBillDetailList has just changed.
                                        if (userAccountBooks.size == 0) {
                                            dailyBillDetailList.remove(detail)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        LocalBillStore.saveBills(bills)
                        needRefresh = false
                        needsReload = false
                        showLocalMonthBill()
                    }
                }
            }
        } else if (view.id == R.id.ll_detail) {
            // Only bill items open the editor. Header taps do nothing.
            val item = visibleBillItems[position]
            if (item.userAccountBook != null) {
                val userAccountBook = item.userAccountBook!!
                val intent = Intent(this, BillEntryActivity::class.java)
                intent.putExtra("billId", userAccountBook.id)
                // The account type passed to the editor is the fixed text 标准账本.
                intent.putExtra("accountType", "标准账本")
                intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                intent.putExtra("billTypeName", userAccountBook.billTypeName)
                intent.putExtra("billName", userAccountBook.billName)
                intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                intent.putExtra("billDate", userAccountBook.billDate)
                intent.putExtra("remarks", userAccountBook.remarks)
                intent.putExtra("tagName", userAccountBook.tagName)
                intent.putExtra("billType", userAccountBook.billType)
                intent.putExtra(
                    "chooseMonth",
                    "$selectedYear-${if (selectedMonth!! < 10) "0$selectedMonth" else selectedMonth}"
                )
                // Request code 100 makes onActivityResult reload the screen when the editor
                // returns.
                startActivityForResult(intent, 100)
            }
        }
    }

    /**
     * Toggles based on the button's current text. 查看全部 expands to all items, and any other text
     * collapses to the first 5. The unfold row is visible only when showMonthBill found more than
     * 5 items, so subList(0, 5) has enough elements.
     */
    private fun onUnfoldClicked(view: View) {
        if (dailyBillItems.size > 0) {
            visibleBillItems.clear()
            if (findViewById<TextView>(R.id.tv_unfold).text.toString() == "查看全部") {
                findViewById<TextView>(R.id.tv_unfold).text = "收起全部"
                findViewById<ImageView>(R.id.iv_unfold).setImageResource(R.mipmap.ic_open)
                visibleBillItems.addAll(dailyBillItems)
            } else {
                findViewById<TextView>(R.id.tv_unfold).text = "查看全部"
                findViewById<ImageView>(R.id.iv_unfold).setImageResource(R.mipmap.ic_up)
                visibleBillItems.addAll(dailyBillItems.subList(0, 5))
            }
            monthBillAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Switches to expense. It enlarges that tab's text, recomputes the balance from the two labels
     * and redraws both charts and the category list from stored data, without a request.
     */
    private fun onExpenseTabClicked(view: View) {
        billType = 2
        findViewById<TextView>(R.id.tv_in).textSize = 12f
        findViewById<TextView>(R.id.tv_out).textSize = 14f
        findViewById<TextView>(R.id.tv_balance).text = AppUtils.formatAmount(
            BigDecimal(findViewById<TextView>(R.id.tv_amount_in).text.toString())
                .subtract(BigDecimal(findViewById<TextView>(R.id.tv_amount_out).text.toString()))
                .toDouble()
        )
        drawLineChart((if (billType == 2) statisticsExpense else statisticsIncome)!!)
        drawPieChart((if (billType == 2) typeStatisticsExpense else typeStatisticsIncome)!!)
        updateTypeAdapter()
    }

    /**
     * Switches to income in the same way as onExpenseTabClicked, with the text sizes swapped.
     */
    private fun onIncomeTabClicked(view: View) {
        billType = 1
        findViewById<TextView>(R.id.tv_in).textSize = 14f
        findViewById<TextView>(R.id.tv_out).textSize = 12f
        findViewById<TextView>(R.id.tv_balance).text = AppUtils.formatAmount(
            BigDecimal(findViewById<TextView>(R.id.tv_amount_in).text.toString())
                .subtract(BigDecimal(findViewById<TextView>(R.id.tv_amount_out).text.toString()))
                .toDouble()
        )
        drawLineChart((if (billType == 2) statisticsExpense else statisticsIncome)!!)
        drawPieChart((if (billType == 2) typeStatisticsExpense else typeStatisticsIncome)!!)
        updateTypeAdapter()
    }

    /**
     * `hasAmount` is true when the point's amount is above zero. Only then is a bill request made
     * and the detail row shown. Otherwise the popup is positioned locally with the detail hidden.
     */
    fun showChartPopup(index: Int, hasAmount: Boolean, entryX: Int, entryY: Int, amount: String, isLongPress: Boolean) {
        // 关闭已展示 PopupWindow
        if (chartHintPopup != null) {
            // Closes any previous popup so only one is shown at a time.
            if (chartHintPopup!!.isShowing) {
                chartHintPopup!!.dismiss()
            }
        }
        MobclickAgent.onEvent(this@StatisticsActivity, "chartHint")
        val popupView: View =
            LayoutInflater.from(this@StatisticsActivity).inflate(R.layout.popup_chart, null)
        // A non-focusable, wrap-content popup. Outside touches can dismiss it.
        val window = PopupWindow(
            popupView,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            false
        )
        chartHintPopup = window
        window.isOutsideTouchable = true
        // The index comes from the chart entry position, so it must fall within the active tab's
        // list.
        val statisticData = (if (billType == 2) statisticsExpense else statisticsIncome)!![index]
        val llDetail = popupView.findViewById<LinearLayout>(R.id.ll_detail)
        val amountView = popupView.findViewById<TextView>(R.id.tv_amount)
        val dateView = popupView.findViewById<TextView>(R.id.tv_date)
        if (hasAmount) {
            llDetail.visibility = View.VISIBLE
            // Asks for one bill (pageSize 1) sorted by bill_amount within the point's start and
            // end dates. The popup is shown only when the code is 200.
            val params: MutableMap<String, Any> = HashMap()
            params["pageNum"] = 1
            params["pageSize"] = 1
            params["billType"] = billType
            params["startDate"] = statisticData.indexStartDate!!
            params["endDate"] = statisticData.indexEndDate!!
            params["sortField"] = "bill_amount"
            if (NetworkUtils.isConnected()) {
                chartJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val response = RetrofitClient(1).getService().queryBillList(params)
                        if (response.code == 200) {
                            amountView.text = amount
                            dateView.text = statisticData.indexStartDate
                            val location = IntArray(2)
                            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
                            // Centers the popup above the point: x = chartLeft + entryX - width /
                            // 2 and y = chartTop + entryY - height. For example, a chart at
                            // (0,400), a point at (300,150) and a 200x80 popup give (200,470).
                            window.contentView.measure(0, 0)
                            window.showAtLocation(
                                popupView, Gravity.NO_GRAVITY,
                                location[0] + entryX - window.contentView.measuredWidth / 2,
                                location[1] + entryY - window.contentView.measuredHeight
                            )
                            // Tap popups close after 2000 ms. Long-press popups close at the end
                            // of the gesture.
                            if (!isLongPress) {
                                popupView.postDelayed({
                                    if (chartHintPopup != null) {
                                        if (chartHintPopup!!.isShowing) {
                                            chartHintPopup!!.dismiss()
                                        }
                                    }
                                }, 2000L)
                            }
                        } else {
                            ToastHelper.showToast(response.message)
                        }
                    } catch (e: Exception) {
                    }
                }
            } else {
                ToastHelper.showToast("网络连接失败")
            }
        } else {
            // No amount at this point, so the detail row is hidden and the popup is placed at once
            // without a request.
            llDetail.visibility = View.GONE

            // 获取屏幕宽度
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels

            val location = IntArray(2)
            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)

            window.contentView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED
                )
            )
            val popHeight = window.contentView.measuredHeight
            val popWidth = window.contentView.measuredWidth

            // 符号左边距
            val margin = dpToPx(21f)
            // If the popup would overflow the right edge, it starts 10 px left of the point. For
            // example, with a screen width of 1080, a popup width of 200 and entryX of 950, 1150 >
            // 1080, so x = chartLeft + 940.
            if (popWidth + entryX > screenWidth) {
                window.showAtLocation(
                    popupView, Gravity.NO_GRAVITY,
                    location[0] + entryX - 10,
                    location[1] + entryY - popHeight
                )
            } else if (entryX + margin - popWidth / 2 < 0) {
                window.showAtLocation(
                    popupView, Gravity.NO_GRAVITY,
                    location[0] + entryX - 10 - entryX - margin,
                    location[1] + entryY - popHeight
                )
            } else {
                // Otherwise the popup is centered on the point with a 10 px shift to the left. For
                // example, entryX 40, margin 63 and width 200 give 40 + 63 - 100 = 3, which is not
                // negative, so x = chartLeft - 70.
                window.showAtLocation(
                    popupView,
                    Gravity.NO_GRAVITY,
                    location[0] + entryX - 10 - popWidth / 2,
                    location[1] + entryY - popHeight
                )
            }

            if (!isLongPress) {
                // 不是长按隐藏PopView
                popupView.postDelayed({
                    if (chartHintPopup != null) {
                        if (chartHintPopup!!.isShowing) {
                            chartHintPopup!!.dismiss()
                        }
                    }
                }, 2000L)
            }
        }
    }

    /**
     * Converts with the system density and rounds half up. For example, 21 dp at density 2.75
     * gives 57.75 + 0.5 = 58.25, which becomes 58.
     */
    fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Clears the stored token, login flag and phone, shows a toast, and then asks the server to
     * log out.
     */
    fun loginExpired() {
        SPUtils.put("login_token", "")
        SPUtils.put("is_login", false)
        SPUtils.put("login_phone", "")
        ToastHelper.showToast("登录失效，请重新登录")
        logout()
    }

    fun logout() {
        // A LinkedHashMap keeps the parameters in insertion order. The token is added only when a
        // non-empty one is stored.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["appSource"] = "tmrl"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        if (!SPUtils.getString("login_token").isNullOrEmpty()) {
            params["token"] = SPUtils.getString("login_token")
        }
        // The logout result and any failure are ignored, and this job is not stored, so onDestroy
        // does not cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                RetrofitClient(1).getService().logout(params)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * For a logged-in user, it hides the no-data prompt and requests data if online. For a
     * logged-out user, it shows local bills, empties all statistics lists in place, draws empty
     * charts and sets every total label to "0.00".
     */
    fun loadData() {
        if (AppUtils.isLogin()) {
            findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
            if (NetworkUtils.isConnected()) {
                requestData()
            } else {
                ToastHelper.showToast("网络连接失败")
            }
        } else {
            // 未登录时显示本地账单并清空统计数据
            showLocalMonthBill()
            findViewById<LinearLayout>(R.id.nv_data).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.VISIBLE
            incomeCount = 0
            expenseCount = 0
            typeStatisticsExpense?.clear()
            typeStatisticsIncome?.clear()
            typeAdapter?.notifyDataSetChanged()
            statisticsExpense?.clear()
            statisticsIncome?.clear()
            tagStatisticsIncome?.clear()
            tagStatisticsExpense?.clear()
            // Drawn after the clear, so the pie chart comes out empty.
            drawPieChart((if (billType == 2) typeStatisticsExpense else typeStatisticsIncome)!!)
            // The "0.00" labels keep later BigDecimal parsing of the totals valid on tab switches.
            findViewById<TextView>(R.id.tv_amount_out).text = "0.00"
            findViewById<TextView>(R.id.tv_amount_in).text = "0.00"
            findViewById<TextView>(R.id.tv_balance).text = "0.00"
            drawLineChart((if (billType == 2) statisticsExpense else statisticsIncome)!!)
        }
    }

    /**
     * Looks for stored entries whose date is "<year>-MM" and whose billType is 1. Each match
     * rebuilds the list, so a later match replaces an earlier one. With no match, the list is
     * hidden and the empty-month view is shown.
     */
    fun showLocalMonthBill() {
        val bills = LocalBillStore.getBills()
        var hasBill = false
        if (bills != null) {
            for (bill in bills) {
                val date = bill.date
                if (date == "$selectedYear-${if (selectedMonth!! < 10) "0$selectedMonth" else selectedMonth}" && 1 == bill.billType) {
                    showMonthBill(bill.jzHomeBillBean!!)
                    hasBill = true
                }
            }
        }
        if (!hasBill) {
            findViewById<RecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_unfold).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_month_no_bill).visibility = View.VISIBLE
        }
        // The refresh indicators are finished whether or not a bill was found.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    // tag 1: 上传本地账单; tag -1 / 100: 重新加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BillChangeEvent) {
        // Tag 1 uploads local bills, tags -1 and 100 reload, and any other tag is ignored. For
        // example, tag 5 passes the first check, fails the tag == 1 check and returns at tag !=
        // 100.
        val tag = event.tag
        if (tag != -1) {
            if (tag == 1) {
                findViewById<LinearLayout>(R.id.nv_data).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_no_data).visibility = View.GONE
                // The elvis fallback makes bills non-null, so the null check below always passes.
                val bills = LocalBillStore.getBills() ?: ArrayList()
                if (bills != null) {
                    if (bills.size > 0) {
                        // Flattens every stored month, day and bill into one AccountBookList.
                        // booksType comes from the month entry and billType from the bill itself.
                        val accountBookList = AccountBookList()
                        accountBookList.userAccountBooks = ArrayList()
                        for (bill in bills) {
                            val data = bill.jzHomeBillBean!!
                            val dailyDetailList = data.dailyBillDetailList!!
                            for (detail in dailyDetailList) {
                                val books = detail.userAccountBooks!!
                                for (book in books) {
                                    val userAccountBook = AccountBookList.UserAccount()
                                    // Each stored billAmount must parse as a BigDecimal.
                                    userAccountBook.billAmount = BigDecimal(book.billAmount)
                                    userAccountBook.billDate = book.billDate
                                    userAccountBook.billName = book.billName
                                    userAccountBook.booksType = bill.billType
                                    userAccountBook.billType = book.billType
                                    userAccountBook.remarks = book.remarks
                                    userAccountBook.tagName = book.tagName
                                    accountBookList.userAccountBooks!!.add(userAccountBook)
                                }
                            }
                        }
                        // Uploads only when online and at least one bill was collected. Offline,
                        // it only shows a toast and nothing is reloaded.
                        if (NetworkUtils.isConnected()) {
                            if (accountBookList.userAccountBooks != null) {
                                val userAccountBooks = accountBookList.userAccountBooks!!
                                if (userAccountBooks.size > 0) {
                                    uploadAccountBooks(accountBookList)
                                    return
                                }
                            }
                            loadData()
                            return
                        }
                        ToastHelper.showToast("网络连接失败")
                        return
                    }
                    // No local bills means there is nothing to upload, so the screen reloads
                    // directly.
                    loadData()
                }
                return
            }
            if (tag != 100) {
                return
            }
        }
        loadData()
    }

    fun uploadAccountBooks(accountBookList: AccountBookList) {
        // The upload's job is kept in uploadJob so onDestroy can cancel it. On success the screen
        // reloads.
        uploadJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = RetrofitClient(1).getService().uploadAccountBooks(accountBookList)
                // Local bills are cleared only after a 200 response, so on failure they stay
                // stored for a later upload. loadData then reloads the screen.
                if (response.code == 200) {
                    LocalBillStore.saveBills(ArrayList())
                    loadData()
                } else {
                    ToastHelper.showToast(response.message)
                }
            } catch (e: Exception) {
            }
        }
    }

    /** The chart hint popup, as the popup loader shows it. */
    fun getChartPopup() = chartHintPopup

    /**
     * Static helpers that let other classes set the private reload flags or trigger loginExpired
     * on a given instance.
     */
    companion object {
        @JvmStatic
        fun setNeedReload(activity: StatisticsActivity, reload: Boolean) {
            activity.needsReload = reload
        }

        @JvmStatic
        fun setRefreshing(activity: StatisticsActivity, refresh: Boolean) {
            activity.needRefresh = refresh
        }

        @JvmStatic
        fun logout(activity: StatisticsActivity) = activity.loginExpired()
    }
}

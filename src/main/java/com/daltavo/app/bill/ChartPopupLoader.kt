/*
 * Shows a popup over the tapped point of the activity's line chart. run queries the bill list with
 * the given map; if the result is non-empty, it writes the first bill's date and the passed amount
 * into the two text views. It then places the activity's shared chart popup above the point, using
 * the screen width, the chart's on-screen origin and the popup's measured size. A short tap
 * schedules dismissPopup; a long press leaves the popup open.
 */
package com.daltavo.app.bill

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.account.core.LoginHelper as LoginUtils
import com.network.core.ApiClient
import com.common.core.ToastHelper as ToastUtils
import com.github.mikephil.charting.charts.LineChart
import com.jf.calendar.skywhooping.R

/**
 * x and y are offsets inside the chart; they are added to the chart's screen origin.
 */
class ChartPopupLoader(
    private val map: Map<String, Any>,
    private val tvTime: TextView,
    private val tvAmount: TextView,
    private val amount: String,
    private val activity: StatisticsActivity,
    private val x: Int,
    private val view: View,
    private val y: Int,
    private val isLong: Boolean,
){
    suspend fun run(){
        try {
            val service = ApiClient(1).getService()
            val mResponse = service.queryBillList(map)
            if (mResponse.code == 200) {
                // A code of 200 with null or empty data changes nothing and shows no popup.
                if (mResponse.data != null && mResponse.data!!.size > 0) {
                    tvTime.text = mResponse.data!![0].billDate
                    tvAmount.text = amount.toString()

                    // 获取窗口宽度
                    val metrics = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getMetrics(metrics)
                    val screenWidth = metrics.widthPixels

                    // 获取Chart在屏幕中的位置
                    val chartLocation = IntArray(2)
                    activity.findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(chartLocation)

                    // 测量弹窗尺寸
                    activity.getChartPopup()!!.getContentView().measure(0, 0)
                    val popupHeight = activity.getChartPopup()!!.getContentView().measuredHeight
                    val popupWidth = activity.getChartPopup()!!.getContentView().measuredWidth

                    // 定义一个21dp的边距
                    val margin = activity.dpToPx(21f)

                    // 判断右侧是否有足够空间放置弹窗
                    if (x + popupWidth > screenWidth) {
                        // 如果右侧空间不够，不做水平偏移
                        activity.getChartPopup()!!.showAtLocation(
                            view,
                            Gravity.NO_GRAVITY,
                            chartLocation[0] + x - 10,
                            chartLocation[1] + y - popupHeight  // 放在上方
                        )
                    } else if (x + margin - popupWidth / 2 < 0) {
                        // 如果左侧空间不足，向左偏移 x + margin
                        activity.getChartPopup()!!.showAtLocation(
                            view,
                            Gravity.NO_GRAVITY,
                            chartLocation[0] + x - 10-(x+margin),
                            chartLocation[1] + y - popupHeight  // 放在上方
                        )
                    } else {
                        // 默认情况：居中
                        activity.getChartPopup()!!.showAtLocation(
                            view,
                            Gravity.NO_GRAVITY,
                            chartLocation[0] + x - 10- popupWidth / 2, // 中央对齐
                            chartLocation[1] + y - popupHeight  // 放在上方
                        )
                    }
                    // When isLong is true, no dismissal is scheduled here.
                    if (!isLong){
                        view.postDelayed({ dismissPopup(activity) }, 2000) // 2秒后隐藏popup
                    }
                }
            } else if(!LoginUtils.isLoginExpired(mResponse.code, mResponse.message)) ToastUtils.showToast(mResponse.message)
            else StatisticsActivity.logout(activity)
        } catch (e: Exception){
            ToastUtils.showToast(e.toString())
        }
    }

    companion object {
        /**
         * Does nothing if the popup is null or not showing, so the delayed call from run still
         * works after the popup has already closed.
         */
        fun dismissPopup(activity: StatisticsActivity) {
            if (activity.getChartPopup() != null){
                if (activity.getChartPopup()!!.isShowing()) {
                    activity.getChartPopup()!!.dismiss()
                }
            }
        }
    }
}

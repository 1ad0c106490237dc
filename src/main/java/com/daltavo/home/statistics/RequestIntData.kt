/*
 * Fetches income statistics in the fragment's lifecycle scope and writes them into its fields and
 * views. On code 200 it fills in the income total and the balance, stores the income series,
 * categories and tags, redraws both charts for whichever side statisticsType picks, and then
 * refreshes the category list. An expired token calls loginExpired, and any other failure shows a
 * toast.
 */
package com.daltavo.home.statistics

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.account.core.LoginHelper as TokenChecker
import com.daltavo.app.bill.StatisticsFragment
import com.network.core.ApiClient
import com.common.core.ToastHelper
import com.jf.calendar.skywhooping.R
import kotlinx.coroutines.launch
import java.math.BigDecimal

fun StatisticsFragment.requestIntData(map: MutableMap<String, Any>) {
    lifecycleScope.launch {
        try {
            val response = ApiClient(1).getService()
                .queryStatistics(map)
            if (response.code == 200) {
                val data = response.data
                // Reset on every call so the count reflects only the categories in this response.
                nonZeroTypeCount = 0
                requireView().findViewById<TextView>(R.id.tv_amount_in).text =
                    data.totalAmount
                avgAmount = data.averageAmount
                if (data.typeStatisticsList != null && data.typeStatisticsList!!.size > 0) {
                    var i = 0
                    while (i <= data.typeStatisticsList!!.size - 1) {
                        if (!data.typeStatisticsList!![i].totalAmount.equals("0")) {
                            nonZeroTypeCount++
                        }
                        i++
                    }
                }
                // Balance is parsed back from the two labels, so tv_amount_out must already hold a
                // number: "500" in and "120" out show "380", and non-numeric text throws into the
                // catch toast.
                requireView().findViewById<TextView>(R.id.tv_balance).text =
                    (BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_in).text.toString()) -
                            BigDecimal(requireView().findViewById<TextView>(R.id.tv_amount_out).text.toString())).toPlainString()
                incomeData = data.statisticsDataList!!
                // With statisticsType 2 the expense data is drawn, so the new income series
                // appears only in other modes.
                drawLineChart((if (statisticsType == 2) expenseData else incomeData)!!)
                incomeTypes = data.typeStatisticsList
                drawPieChart((if (statisticsType == 2) expenseTypes else incomeTypes)!!)
                tagList = data.tagStatisticsList
                //更新分类列表数据
                refreshTypeListStatic()
            } else if (TokenChecker.isTokenExpired(response.code, response.message)) {
                loginExpired()
            } else {
                ToastHelper.show(response.message)
            }
        } catch (e: Exception) {
            ToastHelper.show(e.toString())
        }
    }
}

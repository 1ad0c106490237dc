/*
 * Queries expense statistics, fills the fragment's state, then calls loadStatistics to render it.
 * On success it sets the out-amount text, the average, a count of non-zero types and the three
 * lists. An expired login leads to logout without rendering. Other failures and exceptions still
 * call loadStatistics with the earlier state and show a toast.
 */
package com.daltavo.app.statistics

import android.widget.TextView
import com.jf.calendar.skywhooping.R
import com.account.core.LoginHelper as ApiErrors
import com.daltavo.app.bill.StatisticsFragment
import com.network.core.ApiClient
import com.common.core.ToastHelper

suspend fun StatisticsFragment.requestOutData(params: Map<String, Any>) {
    try {
        val response = ApiClient(1).getService().queryStatistics(params)
        if (response.code == 200) {
            // Reset before counting, so the count reflects only this response and not earlier
            // ones.
            expenseCount = 0
            val data = response.data
            requireView().findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
            avgAmount = data.averageAmount
            // One more for every expense type whose total is not zero
            data.typeStatisticsList?.let {
                if (it.isNotEmpty()) {
                    it.forEach { type ->
                        if (!type.totalAmount.equals("0")) {
                            expenseCount += 1
                        }
                    }
                }
            }
            // A null list throws here, and the catch then renders and shows a toast after the
            // amount and count were already updated.
            expenseData = data.statisticsDataList!!
            expenseTypes = data.typeStatisticsList
            tagData = data.tagStatisticsList
            loadStatistics()
        } else if (ApiErrors.isLoginExpired(response.code, response.message)) {
            logout()
        } else {
            loadStatistics()
            ToastHelper.show(response.message)
        }
    } catch (e: Exception) {
        loadStatistics()
        ToastHelper.show(e.toString())
    }
}

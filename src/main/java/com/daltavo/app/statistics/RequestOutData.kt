package com.daltavo.app.statistics

import android.widget.TextView
import com.jf.calendar.skywhooping.R
import common.error.core.ApiErrors
import common.network.core.ApiClient
import common.util.core.ToastHelper

suspend fun StatisticsFragment.requestOutData(params: Map<String, Any>) {
    try {
        val response = ApiClient(1).getApiService().postOutData(params)
        if (response.code == 200) {
            // Reset before counting, so the tab count reflects only this response and not earlier
            // ones.
            setCurrentTab(0)
            val data = response.data
            requireView().findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
            setSelectedPeriod(data.averageAmount)
            // One more tab for every expense type whose total is not zero
            data.typeStatisticsList?.let {
                if (it.isNotEmpty()) {
                    it.forEach { type ->
                        if (!type.totalAmount.equals("0")) {
                            setCurrentTab(currentTab + 1)
                        }
                    }
                }
            }
            // A null list throws here, and the catch below still loads statistics and shows the
            // error.
            setExpenseData(data.statisticsDataList!!)
            setExpenseTypes(data.typeStatisticsList)
            setTagData(data.tagStatisticsList)
            loadStatistics()
        } else if (ApiErrors.isLoginExpired(response.code, response.message)) {
            logout()
        } else {
            loadStatistics()
            ToastHelper.show(response.message)
        }
    } catch (e: Exception) {
        // Every outcome except an expired login ends in loadStatistics.
        loadStatistics()
        ToastHelper.show(e.toString())
    }
}

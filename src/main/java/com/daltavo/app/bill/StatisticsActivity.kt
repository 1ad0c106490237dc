package com.daltavo.app.bill

import android.widget.TextView
import base.net.common.ApiClient
import base.response.common.ResponseCodeUtil
import base.utils.common.DeviceHelper
import base.utils.common.SpHelper
import base.utils.common.ToastHelper
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.StatisticsData
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.jf.calendar.skywhooping.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StatisticsActivity : BaseActivity2() {


    private var typeCount = 0

    private var averageAmount: String? = null

    /**
     * Runs on the main thread because the success branch writes to views; any exception from the
     * request or the setters is caught below and shown as a toast.
     */
    private suspend fun requestOutData(param: Map<String, Any?>) = withContext(Dispatchers.Main) {
        try {
            val apiService = ApiClient(1).createService()
            val response = apiService.requestStatistics(param)

            when {
                response.code == 200 -> {
                    // Reset before counting so a repeated request does not add onto the previous
                    // total.
                    setTypeCount(0)
                    val data = response.data
                    //统计
                    findViewById<TextView>(R.id.tv_amount_out).text = data.totalAmount
                    averageAmount = data.averageAmount
                    // A null or empty list leaves typeCount at 0. With amounts "12.5", "0" and "3"
                    // it becomes 2; the check compares strings, so "0.00" is still counted.
                    if (data.typeStatisticsList != null) {
                        if (data.typeStatisticsList!!.size > 0) {
                            for (i in 0..data.typeStatisticsList!!.size - 1) {
                                // only categories whose amount is not "0" are counted
                                if (!data.typeStatisticsList!![i].totalAmount.equals("0")) {
                                    setTypeCount(typeCount + 1)
                                }
                            }
                        }
                    }

                    //每天统计数据
                    setStatisticsExpense(data.statisticsDataList!!)
                    //分类统计数据
                    setTypeStatisticsExpense(data.typeStatisticsList)

                    //标签统计数据
                    setTagStatisticsIncome(data.tagStatisticsList)
                    // An exception in any setter skips this line, and the catch block hides the
                    // loading instead.
                    hideLoading()
                }

                ResponseCodeUtil.isTokenExpired(response.code, response.message) -> {
                    redirectToLogin()
                }

                else -> {
                    hideLoading()
                    ToastHelper.showToast(response.message)
                }
            }

        } catch (e: Exception) {
            hideLoading()
            ToastHelper.showToast(e.toString())
        }
    }

    /**
     * No views are touched here, so it runs on the IO dispatcher.
     */
    private suspend fun getToken(param: Map<String, Any?>) = withContext(Dispatchers.IO) {
        try {
            val apiService = ApiClient(1).createService()
            val loginresponse = apiService.login(param, DeviceHelper.getUniqueDeviceId())

            // The stored token is replaced only on code 200 with non-null data; otherwise the
            // previous value stays.
            if (loginresponse.code == 200 && loginresponse.data != null) {
                SpHelper.put("login_token", loginresponse.data.token)
            }

        } catch (e: Exception) {
            // a failed token request is ignored
        }
    }

    private fun setTypeCount(i: Int) {
        typeCount = i
    }

    fun setStatisticsExpense(dataList: List<StatisticsData.StatisticsDataList?>?) {
    }

    fun setTypeStatisticsExpense(typeStatisticsList: List<StatisticsData.TypeStatisticsList?>?) {
    }

    fun setTagStatisticsIncome(tagStatisticsList: List<StatisticsData.TagStatisticsList?>?) {
        //设置标签统计数据
    }

    private fun hideLoading() {
        //隐藏加载圈
    }

    private fun redirectToLogin() {
        //跳转到登录页面
    }

}

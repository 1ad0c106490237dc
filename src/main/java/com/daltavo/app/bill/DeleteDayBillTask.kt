package com.daltavo.app.bill

import app.login.common.LoginUtils
import app.network.api.ApiClient
import app.util.common.ToastUtils

/**
 * Deletes the day bill with this id, then reloads the statistics data.
 */
class DeleteDayBillTask(
    private val deleteDayBill: Long,
    private val activity: StatisticsActivity
){
    suspend fun run(){
        try {
            val loadingTimeData = ApiClient(1).createApiService()
            val mResponse = loadingTimeData.deleteDayBill(deleteDayBill)
            if (mResponse.code == 200) {
                ToastUtils.showToast("删除成功")
                // Hint and loading flags are cleared before requestData starts the reload.
                StatisticsActivity.setChartHint(activity, false)
                StatisticsActivity.setLoadingState(activity, false)
                activity.requestData()
            }
            else if (!LoginUtils.isLoginExpired(mResponse.code, mResponse.message)) ToastUtils.showToast(mResponse.message)
            else StatisticsActivity.logout(activity)
        } catch (e: Exception){
            // 异常被忽略
        }
    }
}

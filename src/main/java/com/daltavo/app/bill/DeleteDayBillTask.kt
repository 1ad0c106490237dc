/*
 * Deletes one daily bill by its id through the bill service. On code 200 it shows a success toast
 * and makes the activity request its data again. For any other code it shows the server message,
 * or logs out when LoginUtils reports the login as expired.
 */
package com.daltavo.app.bill

import com.account.core.LoginHelper as LoginUtils
import com.network.core.ApiClient
import com.common.core.ToastHelper as ToastUtils

class DeleteDayBillTask(
    private val dailyBillId: Long,
    private val activity: StatisticsActivity
){
    suspend fun run(){
        try {
            val service = ApiClient(1).getService()
            val mResponse = service.deleteDailyBill(dailyBillId)
            if (mResponse.code == 200) {
                ToastUtils.showToast("删除成功")
                // Reload and refresh flags are cleared before requestData starts the reload.
                StatisticsActivity.setNeedReload(activity, false)
                StatisticsActivity.setRefreshing(activity, false)
                activity.requestData()
            }
            else if (!LoginUtils.isLoginExpired(mResponse.code, mResponse.message)) ToastUtils.showToast(mResponse.message)
            else StatisticsActivity.logout(activity)
        } catch (e: Exception){
            // 异常被忽略
        }
    }
}

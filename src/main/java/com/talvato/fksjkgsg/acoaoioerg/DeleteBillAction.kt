/*
 * Deletes one bill by id on the server and reports through the given fragment: only code 200
 * reloads the month's bills, an expired login is passed to the fragment, and any other code shows
 * the server message.
 */
package com.talvato.fksjkgsg.acoaoioerg

import com.jalnozo.model.ApiResponse
import com.account.core.LoginHelper as LoginChecker
import com.daltavo.app.bill.StatisticsFragment
import com.network.core.ApiClient
import com.common.core.ToastHelper

// 功能说明：删除账单并提示结果。
class DeleteBillAction(private val billId: Long, private val fragment: StatisticsFragment) {
    // 功能说明：执行远程删除，成功后刷新页面数据，登录失效时退出登录。
    suspend fun execute() {
        try {
            val response: ApiResponse = ApiClient(1).getService().deleteDailyBill(billId)
            if (response.code == 200) {
                ToastHelper.show("删除成功")
                // The reload flag and refreshing state are cleared before the month's bills are
                // fetched again.
                fragment.setNeedReload(false)
                fragment.setRefreshing(false)
                fragment.requestMonthBills()
            } else if (LoginChecker.isLoginExpired(response.code, response.message)) {
                fragment.loginExpired()
            } else {
                ToastHelper.show(response.message)
            }
        } catch (_: Exception) { }
    }
}

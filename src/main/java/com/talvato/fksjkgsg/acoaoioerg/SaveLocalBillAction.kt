/*
 * Uploads a batch of account books and, on code 200, empties the local bill store before the
 * fragment reloads the month's bills; an expired login is passed to the fragment and any other
 * code shows the server message.
 */
package com.talvato.fksjkgsg.acoaoioerg

import com.jalnozo.model.ApiResponse
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.AccountBookList
import com.account.core.LoginHelper as LoginChecker
import com.daltavo.app.bill.StatisticsFragment
import com.network.core.ApiClient
import com.app.core.bill.BillCache as LocalBillStore
import com.common.core.ToastHelper

// 功能说明：上传本地账单，成功后清空本地存储。
class SaveLocalBillAction(private val bean: AccountBookList, private val fragment: StatisticsFragment) {
    // 功能说明：执行上传本地账单，成功后清空本地账单并刷新页面数据。
    suspend fun execute() {
        try {
            val response: ApiResponse = ApiClient(1).getService().uploadAccountBooks(bean)
            if (response.code == 200) {
                ToastHelper.show("本地数据上传成功")
                // An empty list clears the store, and this happens only after a 200, so a failed
                // upload leaves the local bills in place.
                LocalBillStore.setBills(ArrayList())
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

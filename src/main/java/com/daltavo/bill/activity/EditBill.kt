/*
 * Sends an edited bill to the update endpoint and, on a 200 reply, shows a toast. For type 2 it
 * returns the bill to the caller and closes; otherwise it resets the date, category and amount
 * fields. Unlike createBill, it posts no BillChangeEvent and leaves dailyBillId, tagName and
 * remarks unchanged.
 */
package com.daltavo.bill.activity

import android.widget.ImageView
import android.widget.TextView
import com.network.core.ApiClient
import com.common.core.ToastHelper
import com.account.core.LoginHelper as ApiErrors
import com.daltavo.bill.activity.bean.SingleBillBean
import com.jf.calendar.skywhooping.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 修改账单信息
 */
suspend fun BillEntryActivity.editBill(bean: SingleBillBean, type: Int) {
    try {
        val response = ApiClient(1).getService().updateBill(bean)
        hideLoading()

        if (response.code == 200) {
            ToastHelper.show("修改成功")

            if (type == 2) {
                // Returns the edited bean in the activity's own intent under "singleBillBean",
                // with result code 100.
                intent.putExtra("singleBillBean", bean)
                setResult(100, intent)
                finish()
                return
            }
            // 重置界面数据
            findViewById<TextView>(R.id.tv_remark).text = ""
            // 当前时间（年月日）
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
            billDate = sdf.format(calendar.time)
            // Sets the category icon and name from billItems[0] directly, so the list must not be
            // empty.
            findViewById<ImageView>(R.id.iv_bill_label).setImageResource(billItems[0].billIconSelect)
            findViewById<TextView>(R.id.tv_bill_name).text = billItems[0].billName
            findViewById<TextView>(R.id.tv_bill_amount).text = "0"
        } else {
            // 处理token过期的情况
            if (ApiErrors.isTokenExpired(response.code, response.message)) {
                // On an expired token it logs out without posting an event.
                forceLogout()
            } else {
                ToastHelper.show(response.message)
            }
        }
    }catch (e: Exception) {
        hideLoading()
        ToastHelper.show(e.toString())
    }
}

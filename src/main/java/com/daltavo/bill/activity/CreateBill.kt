/*
 * Saves a new bill from the entry screen, then either closes the screen or clears the form for the
 * next entry. A 200 reply posts BillChangeEvent(100). An expired token logs out and posts
 * BillChangeEvent(-1). Other failures show the server message, and exceptions show their text.
 * hideLoading runs on every path that ends normally or throws.
 */
package com.daltavo.bill.activity

import android.widget.TextView
import com.network.core.ApiClient
import com.common.core.ToastHelper
import com.account.core.LoginHelper as ApiErrors
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillChangeEvent
import com.daltavo.bill.activity.bean.SingleBillBean
import com.jf.calendar.skywhooping.R
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 保存账单并处理回调，然后重置界面数据
 */
suspend fun BillEntryActivity.createBill(bean: SingleBillBean, type: Int){
    try {
        // Any failure thrown by this suspend call, such as a network error, goes to the catch
        // below.
        val response = ApiClient(1).getService().saveBill(bean)
        hideLoading()

        if (response.code == 200) {
            // 发送成功的事件通知
            EventBus.getDefault().post(BillChangeEvent(100))
            // Type 2 closes the screen after saving; any other type keeps it open and resets it.
            if (type == 2) {
                finish()
                return
            }
            // 重置界面数据
            dailyBillId = -1L
            findViewById<TextView>(R.id.tv_remark).text = ""
            tagName = ""
            remarks = ""

            // 设置当前时间（年月日）
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // The label and billDate both get today's yyyy-MM-dd string, the same billDate format
            // DateSetListener writes.
            findViewById<TextView>(R.id.tv_time).text = sdf.format(calendar.time)
            billDate = sdf.format(calendar.time)
            // Needs billItems to hold at least one item.
            showCategory(billItems[0])
            findViewById<TextView>(R.id.tv_bill_amount).text = "0"
            return
        }

        // 处理token过期的情况
        if (ApiErrors.isTokenExpired(response.code, response.message)) {
            forceLogout()
            EventBus.getDefault().post(BillChangeEvent(-1))
        } else {
            ToastHelper.show(response.message)
        }
    }catch (e: Exception) {
        hideLoading()
        ToastHelper.show(e.toString())
    }
}

/*
 * Stores the remark and tag confirmed in the dialog in activity fields that createBill later
 * clears, and shows them on screen.
 */
package com.daltavo.bill.activity

import android.widget.TextView
import app.ui.schedule.edit.dialog.LabelDialog as RemarkDialog
import com.jf.calendar.skywhooping.R

/**
 * 备注确认后的回调处理
 */
class RemarkConfirmListener(private val activity: BillEntryActivity) : RemarkDialog.OnConfirmListener {
    override fun onConfirm(remark: String, tagName: String) {
        activity.remarks = remark
        activity.tagName = tagName
        val tvRemark: TextView = activity.findViewById(R.id.tv_remark)
        // The tag comes first with no separator, so tag "Food" and remark "lunch" show
        // "Foodlunch".
        tvRemark.text = tagName + remark
    }
}

/*
 * Writes a date picked in the dialog back to the entry screen: tv_time gets a zero-padded 年月日
 * label, and billDate gets a yyyy-MM-dd string.
 */
package com.daltavo.bill.activity

import android.widget.TextView
import com.app.core.bill.dialog.MonthPickerDialog as DateSelectDialog
import com.jf.calendar.skywhooping.R

/**
 * 日期选择监听
 */
class DateSetListener(private val activity: BillEntryActivity) : DateSelectDialog.OnDateSetListener {
    override fun onDateSet(year: Int, month: Int, date: Int) {
        val tvTime: TextView = activity.findViewById(R.id.tv_time)
        // Single-digit values get a leading zero, so month 3 and day 7 become 03 and 07.
        val selectDate = "$year" + "年" + (if (month < 10) "0$month" else "$month") + "月" + (if (date < 10) "0$date" else "$date") + "日"
        tvTime.text = selectDate
        activity.billDate = year.toString() + "-" + (if (month < 10) "0$month" else "$month") + "-" + if (date < 10) "0$date" else "$date"
    }
}

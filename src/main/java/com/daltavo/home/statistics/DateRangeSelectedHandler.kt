/*
 * Copies a picked date range onto the statistics fragment, shows it in the time label as
 * start-end, and then reloads every statistic.
 */
package com.daltavo.home.statistics

import android.widget.TextView
import app.ui.view.dialog.date.DateRangePickerDialog as DateRangePicker
import com.daltavo.app.bill.StatisticsFragment
import com.jf.calendar.skywhooping.R

/**
 * 日期范围选定监听器实现
 */
class DateRangeSelectedHandler(private val fragment: StatisticsFragment) : DateRangePicker.OnDateRangeSelectedListener {
    override fun onDateRangeSelected(startDate: String, endDate: String) {
        // Stored before the refresh below, so the reload queries with the new range.
        fragment.startDate = startDate
        fragment.endDate = endDate
        fragment.requireView().findViewById<TextView>(R.id.tv_time).text = fragment.startDate + "-" + fragment.endDate
        fragment.refreshAllStatic()
    }
}

/*
 * Stores a picked year and month on the statistics fragment, relabels the time view to match, and
 * then reloads all statistics.
 */
package com.daltavo.home.statistics

import android.annotation.SuppressLint
import android.widget.TextView
import com.app.core.bill.dialog.MonthPickerDialog as YearMonthPicker
import com.daltavo.app.bill.StatisticsFragment
import com.jf.calendar.skywhooping.R

class YearMonthChangedHandler(private val fragment: StatisticsFragment) : YearMonthPicker.OnYearMonthChangedListener {
    @SuppressLint("SetTextI18n")
    override fun onYearMonthChanged(year: Int, month: Int, day: Int) {
        fragment.year = year
        fragment.month = month
        // Mode 2 shows both year and month, so year 3 and month 5 give "3年5月"; any other mode
        // shows only "3年".
        if (fragment.pickerMode == 2) {
            fragment.requireView().findViewById<TextView>(R.id.tv_time).text = fragment.year.toString() + "年" + fragment.month.toString() + "月"
        } else {
            fragment.requireView().findViewById<TextView>(R.id.tv_time).text = fragment.year.toString() + "年"
        }
        fragment.refreshAllStatic()
    }
}

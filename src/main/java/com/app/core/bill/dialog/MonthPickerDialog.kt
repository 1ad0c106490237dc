/*
 * A bottom dialog with NumberPicker wheels for year, month and day. initView sets the ranges, ties
 * year and month changes to the day range, opens on today and wires the buttons. Confirm hands the
 * chosen values to every listener that is set, then closes. setDate and setShowMonth read the
 * views, so they work only after show() has run onCreate, and a setDate then overrides today.
 */
package com.app.core.bill.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.dialog.BaseBottomDialog
import com.jf.calendar.skywhooping.R
import com.shawnlin.numberpicker.NumberPicker
import java.util.Calendar

/**
 * The app's one year/month/day wheel dialog. showMonth and showDay choose the wheels shown after the year.
 * It opens on today unless setDate gives another day.
 */
class MonthPickerDialog(
    val activity: FragmentActivity,
    private var showMonth: Boolean,
    private val showDay: Boolean
) : BaseBottomDialog(activity) {

    /**
     * All three listeners are optional and all are called on confirm; each setter replaces the
     * earlier listener of its kind.
     */
    private var onDateSetListener: OnDateSetListener? = null
    private var onConfirmListener: OnConfirmListener? = null
    private var onYearMonthChangedListener: OnYearMonthChangedListener? = null

    override fun getLayoutId() = R.layout.dialog_month_picker

    override fun getDimAmount() = 0.8f

    override fun initView() {
        val today = Calendar.getInstance()
        val year = findViewById<NumberPicker>(R.id.year)
        // Years run from 20 before to 100 after the current year; in 2024 that is 2004 to 2124.
        year.minValue = today.get(Calendar.YEAR) - 20
        year.maxValue = today.get(Calendar.YEAR) + 100
        // The labels are built from the same minimum and maximum, giving one label per value in
        // the year range.
        year.displayedValues = (year.minValue..year.maxValue).map { "${it}年" }.toTypedArray()
        val month = findViewById<NumberPicker>(R.id.month)
        month.minValue = 1
        month.maxValue = 12
        month.displayedValues = (1..12).map { "${it}月" }.toTypedArray()
        // Only the minimum is set here; the maximum and the labels come from updateDayRange.
        findViewById<NumberPicker>(R.id.day).minValue = 1
        // Changing the year or month rebuilds the day range; for example, moving to February 2023
        // leaves days 1 to 28.
        year.setOnValueChangedListener { _, _, _ -> updateDayRange() }
        month.setOnValueChangedListener { _, _, _ -> updateDayRange() }
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE))
        setShowMonth(showMonth)
        // A hidden day wheel still holds a value, and confirm passes it on.
        findViewById<NumberPicker>(R.id.day).visibility = if (showDay) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val day = findViewById<NumberPicker>(R.id.day).value
            // The listeners are called in this order before the dialog closes; OnConfirmListener
            // receives only the year and month.
            onDateSetListener?.onDateSet(year.value, month.value, day)
            onConfirmListener?.onConfirm(year.value, month.value)
            onYearMonthChangedListener?.onYearMonthChanged(year.value, month.value, day)
            dismiss()
        }
    }

    /** Month 1–12. */
    fun setDate(year: Int, month: Int, day: Int) {
        findViewById<NumberPicker>(R.id.year).value = year
        findViewById<NumberPicker>(R.id.month).value = month
        // The range is set before the value, so the day is placed against this month's length
        // rather than the previous month's.
        updateDayRange()
        findViewById<NumberPicker>(R.id.day).value = day
    }

    fun setShowMonth(show: Boolean) {
        showMonth = show
        findViewById<NumberPicker>(R.id.month).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        onDateSetListener = listener
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    /**
     * The lambda is wrapped in an OnConfirmListener, so it replaces any listener set through
     * setOnConfirmListener, and the other way round.
     */
    fun setOnDateSelectedListener(listener: (Int, Int) -> Unit) = setOnConfirmListener(object : OnConfirmListener {
        override fun onConfirm(selectedYear: Int, selectedMonth: Int) = listener(selectedYear, selectedMonth)
    })

    fun setOnYearMonthChangedListener(listener: OnYearMonthChangedListener) {
        onYearMonthChangedListener = listener
    }

    private fun updateDayRange() {
        val calendar = Calendar.getInstance()
        // Calendar months count from 0, hence month - 1. Day 1 keeps the lenient Calendar from
        // rolling over, as setting day 31 in a 30-day month would.
        calendar.set(findViewById<NumberPicker>(R.id.year).value, findViewById<NumberPicker>(R.id.month).value - 1, 1)
        // getActualMaximum gives that month's length: 29 for February 2024, 28 for February 2023
        // and 31 for March.
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val day = findViewById<NumberPicker>(R.id.day)
        // The labels are cleared before maxValue changes, so the old array, sized for the previous
        // month, is never paired with the new range. A fresh array with exactly maxDay labels is
        // then set.
        day.displayedValues = null
        day.maxValue = maxDay
        day.displayedValues = (1..maxDay).map { "${it}日" }.toTypedArray()
    }

    /** Month 1–12. */
    interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, date: Int)
    }

    interface OnConfirmListener {
        fun onConfirm(selectedYear: Int, selectedMonth: Int)
    }

    interface OnYearMonthChangedListener {
        fun onYearMonthChanged(year: Int, month: Int, day: Int)
    }
}

/*
 * Converts a Date to a lunar year, month and day. fromDate reads the date's local year, month and
 * day, adds 1 to Calendar's 0-based month, and gets the Lunar from the matching Solar.
 */
package com.lunar.calendar

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import java.util.Calendar
import java.util.Date

/** A lunar date in numbers (a leap month is negative). */
class LunarDate private constructor(private val lunar: Lunar) {

    fun lunarYear() = lunar.year

    fun lunarMonth() = lunar.month

    fun lunarDay() = lunar.day

    companion object {
        /** The lunar date of the date's day on this device. */
        fun fromDate(date: Date): LunarDate {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val solar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            return LunarDate(solar.lunar)
        }
    }
}

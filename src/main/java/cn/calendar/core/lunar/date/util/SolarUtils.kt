/*
 * Reads today's date from the device clock and time zone as three ints.
 */
package cn.calendar.core.lunar.date.util

import java.util.Calendar

object SolarUtils {

    /** [year, month 1–12, day] of today on this device. */
    fun today(): IntArray {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the +1: January comes back as 0 and becomes 1.
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
    }
}

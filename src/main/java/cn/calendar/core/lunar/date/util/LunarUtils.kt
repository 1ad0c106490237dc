/*
 * Converts a solar date to its lunar month and day names using the lunar library's Solar and Lunar
 * types.
 */
package cn.calendar.core.lunar.date.util

import com.nlf.calendar.Solar

object LunarUtils {

    /** The lunar month and day of a solar date, e.g. ["冬月", "初五"]. */
    fun lunarInfo(year: Int, month: Int, day: Int): Array<String> {
        val lunar = Solar.fromYmd(year, month, day).lunar
        // 月 is appended to the month name, and the day name is returned as the library gives it.
        return arrayOf(lunar.monthInChinese + "月", lunar.dayInChinese)
    }
}

/*
 * Builds a one-line description of a Gregorian date from the lunar calendar library's Solar and
 * Lunar views of it.
 */
package com.tools.util

import com.nlf.calendar.Solar

object DayInfoUtils {

    /** The weekday, then the day's solar term and festivals, e.g. "星期一 冬至". */
    fun describe(year: Int, month: Int, day: Int): String {
        val solar = Solar.fromYmd(year, month, day)
        val lunar = solar.lunar
        val parts = listOf("星期" + solar.weekInChinese, lunar.jieQi) + solar.festivals + lunar.festivals
        // Empty entries, such as jieQi on a day without a solar term, are dropped so no double
        // spaces appear.
        return parts.filter { it.isNotEmpty() }.joinToString(" ")
    }
}

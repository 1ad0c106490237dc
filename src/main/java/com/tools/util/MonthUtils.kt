/*
 * Day count of a month 1–12 via java.time; February 2024 gives 29, and month 13 throws
 * DateTimeException.
 */
package com.tools.util

import java.time.YearMonth

object MonthUtils {

    fun daysInMonth(year: Int, month: Int) = YearMonth.of(year, month).lengthOfMonth()
}

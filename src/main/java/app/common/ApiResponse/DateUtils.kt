/*
 * Supplies a default date range, from the first of the current month to now, and a yyyy-MM-dd
 * formatter.
 */
package app.common.ApiResponse

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd").format(date)

    /** The first day of this month. */
    fun getDefaultStartDate(): Date {
        val calendar = Calendar.getInstance()
        // Only the day of the month changes, so the result keeps the current time of day.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return calendar.time
    }

    /** Today. */
    fun getDefaultEndDate(): Date = Date()
}

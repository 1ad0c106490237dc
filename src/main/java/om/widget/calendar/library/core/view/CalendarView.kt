/*
 * Wraps the base calendar view so callers work with java.util.Calendar. Dates go in through
 * setDate, the chosen day comes out as CalendarData, and the stored listener is called on every
 * choice. expand and collapse only flip weekOnly, then ask for a new layout and a redraw, because
 * switching between one week and the whole month changes what the view must measure and draw.
 */
package om.widget.calendar.library.core.view

import android.content.Context
import android.util.AttributeSet
import com.talvato.fksjkgsg.calkealfeg.acalsoeg.beansmgsg.CalendarDay
import java.util.Calendar

/** The date dialog's calendar: the month calendar that starts collapsed to one week and reports the chosen day. */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    om.talvato.fksjkgsg.calkealfeg.acalsoeg.wiajeijgkg.CalendarView(context, attrs) {

    class CalendarData(private val calendar: Calendar) {
        fun getCalendar(): Calendar = calendar
    }

    private var dateChanged: ((CalendarData) -> Unit)? = null

    init {
        weekOnly = true
    }

    /**
     * Calendar months are 0-based while this view keeps them 1-based, which is why getCalendarData
     * subtracts 1 again; March comes in as 2 and is passed on as 3.
     */
    fun setDate(calendar: Calendar) =
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

    fun setOnDateChangedListener(listener: (CalendarData) -> Unit) {
        dateChanged = listener
    }

    /** The chosen day, or the first of the shown month. */
    fun getCalendarData(): CalendarData {
        // With no chosen day it falls back to day 1 of the shown year and month. The array always
        // holds year, 1-based month and day, in that order.
        val day = chosen ?: intArrayOf(year, month, 1)
        val calendar = Calendar.getInstance()
        // Calendar.getInstance starts at the current moment and set only replaces year, month and
        // day, so the time of day is kept as it was.
        calendar.set(day[0], day[1] - 1, day[2])
        return CalendarData(calendar)
    }

    /** Shows the whole month. */
    fun expand() {
        weekOnly = false
        requestLayout()
        invalidate()
    }

    /** Shows the chosen day's week. */
    fun collapse() {
        weekOnly = true
        requestLayout()
        invalidate()
    }

    /**
     * Calling super first lets the base class handle the choice before the listener reads
     * getCalendarData.
     */
    override fun onDayChosen(day: CalendarDay) {
        super.onDayChosen(day)
        dateChanged?.invoke(getCalendarData())
    }
}

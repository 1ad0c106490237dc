/*
 * A custom View that draws and hit-tests the month grid itself. firstWeekday, daysInMonth and
 * weeks turn year and month into rows of seven columns. onMeasure sizes the view to those rows
 * plus two header rows, each one cell high. onDraw and tap repeat the same cell arithmetic, so a
 * layout change must be made in all three. showMonth is the only place the page changes; it
 * re-measures, redraws and tells the pager listener only when the month really differs.
 */
package om.talvato.fksjkgsg.calkealfeg.acalsoeg.wiajeijgkg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.calendar.core.lunar.date.util.SolarUtils
import com.talvato.fksjkgsg.calkealfeg.acalsoeg.beansmgsg.CalendarDay
import java.util.Calendar
import kotlin.math.abs

/**
 * The month calendar: a header, a sub-header and one month page of days (weeks start on Sunday). A sideways
 * swipe turns the page, a tap chooses a day. Pages are numbered by month (year * 12 + month - 1).
 */
open class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Read once; index 0 is the year, 1 the month 1–12 and 2 the day, as the comparisons below use
     * them.
     */
    private val today = SolarUtils.today()
    protected var year = today[0]
    protected var month = today[1]
    /** The chosen day [year, month, day], or null. */
    protected var chosen: IntArray? = null
    /** Only the chosen (or first) week is shown. */
    protected var weekOnly = false
    private var header = ""
    private var subHeader = ""
    /**
     * Receives the page index year * 12 + month - 1 and [year, month]; March 2024 is page 24290.
     */
    private var pagerListener: ((Int, IntArray) -> Unit)? = null
    private var chooseListener: ((View, CalendarDay) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    /**
     * The press position is kept from ACTION_DOWN so ACTION_UP can tell a swipe from a tap.
     */
    private var downX = 0f
    private var downY = 0f

    fun setHeader(text: String) {
        header = text
        invalidate()
    }

    fun setSubHeader(text: String) {
        subHeader = text
        invalidate()
    }

    fun notifyCalendarChanged() = invalidate()

    /** The listener hears the page shown now, then every page change. */
    fun setOnPagerChangeListener(listener: (position: Int, days: IntArray) -> Unit) {
        pagerListener = listener
        // Called at once with the current page, so the listener needs no separate priming.
        listener(year * 12 + month - 1, intArrayOf(year, month))
    }

    fun setOnSingleChooseListener(listener: (view: View, day: CalendarDay) -> Unit) {
        chooseListener = listener
    }

    /** Shows the month of that day (month 1–12) with the day chosen. */
    fun setDate(year: Int, month: Int, day: Int) {
        chosen = intArrayOf(year, month, day)
        showMonth(year, month)
    }

    /** Back to this month, with no day chosen. */
    fun clearSelection() {
        chosen = null
        // The pager listener fires only if the month moves; clearing while today's month is shown
        // just redraws.
        showMonth(today[0], today[1])
    }

    private fun showMonth(year: Int, month: Int) {
        // Computed before the fields change, so setDate on the shown month redraws without a page
        // event.
        val turned = year != this.year || month != this.month
        this.year = year
        this.month = month
        // Needed because the row count, and so the height, can differ between months.
        requestLayout()
        invalidate()
        if (turned) {
            pagerListener?.invoke(year * 12 + month - 1, intArrayOf(year, month))
        }
    }

    protected open fun onDayChosen(day: CalendarDay) {
        chooseListener?.invoke(this, day)
    }

    private fun firstWeekday(): Int {
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, 1)
        // DAY_OF_WEEK is 1 for Sunday, so this gives columns 0–6 with Sunday first.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1
    }

    private fun daysInMonth(): Int {
        val calendar = Calendar.getInstance()
        calendar.set(year, month - 1, 1)
        // getActualMaximum follows leap years, giving 29 for February 2024.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /** The rows shown: every week of the month, or only the chosen day's. */
    private fun weeks(): IntRange {
        // Rounds leading blanks plus days up to whole weeks: a 31-day month starting on Saturday
        // (6) needs (6 + 31 + 6) / 7 = 6 rows.
        val all = (firstWeekday() + daysInMonth() + 6) / 7
        if (!weekOnly) return 0 until all
        // A chosen day in another month is ignored here, and the week of day 1 is used instead.
        val day = chosen?.takeIf { it[0] == year && it[1] == month }?.get(2) ?: 1
        // First weekday 3 and day 10 give (3 + 9) / 7 = row 1.
        val week = (firstWeekday() + day - 1) / 7
        return week..week
    }

    /**
     * Cells are square, and all layout is in units of this width.
     */
    private fun cell() = width / 7f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // header, week names, then the weeks
        setMeasuredDimension(width, (width / 7f * (weeks().count() + 2)).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val cell = cell()
        paint.textSize = cell * 0.3f
        paint.color = Color.DKGRAY
        // Header baseline sits in the first row, week names in the second, and days start in the
        // third.
        canvas.drawText("$header  $subHeader", width / 2f, cell * 0.6f, paint)
        val names = arrayOf("日", "一", "二", "三", "四", "五", "六")
        paint.color = Color.GRAY
        names.forEachIndexed { i, name -> canvas.drawText(name, cell * (i + 0.5f), cell * 1.6f, paint) }
        val first = firstWeekday()
        for ((row, week) in weeks().withIndex()) {
            for (column in 0..6) {
                // Inverse of the row formula: column 0 of row 0 holds day 1 - first, skipped when
                // below 1.
                val day = week * 7 + column - first + 1
                if (day < 1 || day > daysInMonth()) continue
                val cx = cell * (column + 0.5f)
                val cy = cell * (row + 2.5f)
                // chosen holds a full date, so it is marked only in its own month.
                val isChosen = chosen?.let { it[0] == year && it[1] == month && it[2] == day } == true
                val isToday = today[0] == year && today[1] == month && today[2] == day
                if (isChosen || isToday) {
                    // The chosen day's colour wins when it is also today.
                    paint.color = if (isChosen) Color.parseColor("#F66F48") else Color.parseColor("#FDE4DC")
                    canvas.drawCircle(cx, cy, cell * 0.4f, paint)
                }
                paint.color = if (isChosen) Color.WHITE else Color.BLACK
                // Lowering the baseline by a third of the text size roughly centres the digits on
                // cy.
                canvas.drawText("$day", cx, cy + paint.textSize / 3, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                // A horizontal move over a quarter of the width is a swipe; anything shorter is a
                // tap at the release point, and vertical movement is not considered.
                if (abs(dx) > width / 4f) {
                    // a swipe to the left shows the next month, to the right the previous one
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month - 1, 1)
                    // Calendar.add carries across years: January 2024 moved back becomes December
                    // 2023.
                    calendar.add(Calendar.MONTH, if (dx < 0) 1 else -1)
                    showMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
                } else {
                    tap(event.x, event.y)
                }
            }
        }
        // Always consumed, since a View that declines ACTION_DOWN gets no later ACTION_UP.
        return true
    }

    private fun tap(x: Float, y: Float) {
        val cell = cell()
        // Two header rows come before the weeks, so y within them gives a negative row, which is
        // ignored.
        val row = (y / cell).toInt() - 2
        val column = (x / cell).toInt()
        val weeks = weeks()
        if (row < 0 || row >= weeks.count() || column !in 0..6) return
        // weeks.first shifts the row in week-only mode, where the single shown row may be week 3
        // of the month.
        val day = (weeks.first + row) * 7 + column - firstWeekday() + 1
        if (day < 1 || day > daysInMonth()) return
        chosen = intArrayOf(year, month, day)
        invalidate()
        // chosen is set and redrawn before the callback, so the listener sees the new selection;
        // tapping the same day reports it again.
        onDayChosen(CalendarDay(intArrayOf(year, month, day)))
    }
}

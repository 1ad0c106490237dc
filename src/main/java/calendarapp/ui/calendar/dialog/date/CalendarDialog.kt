/*
 * Shows a centred, cancelable dialog with a calendar view that starts on a given year, month and
 * day and reports the chosen date, or a cancel, to an optional listener. onCreate loads the layout
 * and then calls bindViews, which finds the tabs and calendar, wires one click handler class to
 * all four buttons and sets the calendar's starting date. A date-change listener keeps the public
 * year, month and day fields in step with the view. On confirm, the date is read again from the
 * view and passed on. The two tabs flip isExpanded and switch the calendar between collapsed and
 * expanded display.
 */
package calendarapp.ui.calendar.dialog.date

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import android.widget.TextView
import com.jf.calendar.skywhooping.R
import java.util.Calendar
import om.widget.calendar.library.core.view.CalendarView
import calendarapp.common.util.ViewActionHelper

/**
 * month is 1-based here (1 is January): bindViews subtracts 1 before handing it to Calendar, and
 * every read back from a Calendar adds 1.
 */
class CalendarDialog(private val activity: Activity, var year: Int, var month: Int, var day: Int) : Dialog(activity, R.style.fy_Custom_WheelDialog) {
    private var calendarView: CalendarView? = null
    var dateSelectListener: DateSelectListener? = null
    /**
     * False means the collapsed mode with the left tab styled as checked; the tab handlers test it
     * so that tapping the tab that is already active does nothing.
     */
    private var isExpanded: Boolean = false
    private var leftTab: TextView? = null
    private var rightTab: TextView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fy_dialog_calendar)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window: Window = window!!
        val wl: LayoutParams = window.getAttributes()
        wl.gravity = Gravity.CENTER
        // Only the layout's own background shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must follow setContentView, or findViewById returns null.
        bindViews()
        ViewActionHelper.showInContainer(this.activity, findViewById<FrameLayout>(R.id.fy_calendar_seletor), 1)
    }

    private fun bindViews() {
        leftTab = findViewById<TextView>(R.id.fy_left_text)
        rightTab = findViewById<TextView>(R.id.fy_right_text)
        calendarView = findViewById<CalendarView>(R.id.calendar_view)
        // Each button gets its own ClickListener, but the class has no fields and chooses its
        // action only by view id, so every instance behaves the same.
        findViewById<View>(R.id.fy_left_text).setOnClickListener(ClickListener())
        findViewById<View>(R.id.fy_right_text).setOnClickListener(ClickListener())
        findViewById<View>(R.id.fy_cancel_action).setOnClickListener(ClickListener())
        findViewById<View>(R.id.fy_confirm_action).setOnClickListener(ClickListener())
        val c: Calendar = Calendar.getInstance()
        // Calendar months start at 0, so month 3 becomes 2. getInstance keeps the current time of
        // day, and only the date fields are replaced.
        c.set(this.year, this.month - 1, this.day)
        this.calendarView!!.setDate(c)
        // Calendar.MONTH 0 is stored as month 1, so the fields keep the same 1-based convention
        // the constructor received.
        this.calendarView!!.setOnDateChangedListener { data: CalendarView.CalendarData ->
            val cal: Calendar = data.getCalendar()
            this@CalendarDialog.year = cal.get(Calendar.YEAR)
            this@CalendarDialog.month = cal.get(Calendar.MONTH) + 1
            this@CalendarDialog.day = cal.get(Calendar.DAY_OF_MONTH)
        }
    }

    /**
     * Only the confirm and cancel buttons call these; closing by back or by touching outside calls
     * neither, since no cancel listener is set here.
     */
    interface DateSelectListener {
        fun onCancel()

        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    inner class ClickListener : View.OnClickListener {
        public override fun onClick(v: View) {
            when (v.getId()) {
                R.id.fy_confirm_action -> {
                    val data: CalendarView.CalendarData = this@CalendarDialog.calendarView!!.getCalendarData()
                    val cal: Calendar = data.getCalendar()
                    if (this@CalendarDialog.dateSelectListener != null) {
                        // The date comes
                        // straight from the view, and the month gets +1 to match the 1-based
                        // convention.
                        this@CalendarDialog.dateSelectListener!!.onDateSelected(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
                    }
                    // dismiss runs even when no listener is set, so confirming always closes the
                    // dialog.
                    dismiss()
                }
                R.id.fy_cancel_action -> {
                    if (this@CalendarDialog.dateSelectListener != null) {
                        this@CalendarDialog.dateSelectListener!!.onCancel()
                    }
                    dismiss()
                }
                // Switches the tabs' colours and the calendar's display mode
                R.id.fy_right_text -> ViewActionHelper.runWithActivity(this@CalendarDialog.activity) { 
                    // Acts only from collapsed mode: the right tab gets white text and the checked
                    // background, and the left tab gets the normal style.
                    if (!this@CalendarDialog.isExpanded) {
                        this@CalendarDialog.isExpanded = true
                        this@CalendarDialog.leftTab!!.setTextColor(Color.parseColor("#F66F48"))
                        this@CalendarDialog.leftTab!!.setBackgroundResource(R.drawable.fy_tab_left_normal)
                        this@CalendarDialog.rightTab!!.setTextColor(Color.parseColor("#FFFFFF"))
                        this@CalendarDialog.rightTab!!.setBackgroundResource(R.drawable.fy_tab_right_checked)
                        this@CalendarDialog.calendarView!!.expand()
                    }
                 }
                R.id.fy_left_text -> ViewActionHelper.runWithActivity(this@CalendarDialog.activity) { 
                    // Mirror of the right-tab case: acts only when expanded, restores the left tab
                    // as checked and collapses the calendar.
                    if (this@CalendarDialog.isExpanded) {
                        this@CalendarDialog.isExpanded = false
                        this@CalendarDialog.leftTab!!.setTextColor(Color.parseColor("#FFFFFF"))
                        this@CalendarDialog.leftTab!!.setBackgroundResource(R.drawable.fy_tab_left_checked)
                        this@CalendarDialog.rightTab!!.setTextColor(Color.parseColor("#F66F48"))
                        this@CalendarDialog.rightTab!!.setBackgroundResource(R.drawable.fy_tab_right_normal)
                        this@CalendarDialog.calendarView!!.collapse()
                    }
                 }
            }
        }
    }
}

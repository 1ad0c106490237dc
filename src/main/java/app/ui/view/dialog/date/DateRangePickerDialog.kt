/*
 * Shows a bottom dialog where the user picks a start and end date on three wheels (year, month,
 * day) and hands the pair to a listener on confirm. The two time labels work as tabs: whichever
 * one is selected receives the date rebuilt from the wheels after every wheel change. A year or
 * month change first recomputes the day wheel's range and then rebuilds the date. Confirm accepts
 * only a start strictly before the end and at most 12 months apart by getMonthsBetween; otherwise
 * it shows a toast and stays open. With no listener set, confirm does nothing.
 */
package app.ui.view.dialog.date

import android.animation.AnimatorSet
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.jf.calendar.skywhooping.R
import com.shawnlin.numberpicker.NumberPicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import app.common.ApiResponse.ColorUtils
import app.common.ApiResponse.DateUtils
import com.common.core.ToastHelper

import app.base.dialog.BaseBottomDialog

class DateRangePickerDialog(val activity: FragmentActivity) : BaseBottomDialog(activity) {


    override fun getLayoutId(): Int {
        return R.layout.dialog_date_range_picker
    }

    /**
     * Both hold dates as text. The confirm handler strips dashes to compare them as integers and
     * then parses them with the yyyy-MM-dd pattern, so they must be in that form by the time
     * confirm is pressed.
     */
    private var startTime: String? = null
    private var endTime: String? = null

    /**
     * Updates only the stored strings and labels; the wheels keep their positions, so the next
     * wheel change overwrites the selected side with the wheel values.
     */
    fun setDateRange(startTime: String, endTime: String) {
        this.startTime = startTime
        this.endTime = endTime
        findViewById<TextView>(R.id.tv_start_time).text = startTime
        findViewById<TextView>(R.id.tv_end_time).text = endTime
    }

    /**
     * Returning null for both animators means no custom show or exit animation is supplied.
     */
    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * Stays null until one of the setOnDateRangeSelectedListener overloads runs; confirm checks it
     * first.
     */
    private var dateRangeListener: OnDateRangeSelectedListener? = null

    interface OnDateRangeSelectedListener {
        fun onDateRangeSelected(startDate: String, endDate: String)
    }

    override fun initView() {
        // 设置Dialog属性
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // 默认选中开始时间
        findViewById<TextView>(R.id.tv_start_time).isSelected = true
        // The labels start from the DateUtils defaults while the wheels start at today, so the two
        // can differ until a wheel is moved.
        startTime = DateUtils.formatDate(DateUtils.getDefaultStartDate())
        endTime = DateUtils.formatDate(DateUtils.getDefaultEndDate())
        findViewById<TextView>(R.id.tv_start_time).text = startTime.toString()
        findViewById<TextView>(R.id.tv_end_time).text = endTime.toString()

        // 获取当前年份
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)

        // 初始化年份选择器
        val minYear = year - 20
        // The year wheel spans twenty years back to one hundred ahead; with a current year of 2024
        // that is 2004..2124, 121 entries.
        findViewById<NumberPicker>(R.id.year).minValue = minYear
        val maxYear = year + 100
        findViewById<NumberPicker>(R.id.year).maxValue = maxYear
        // 设置显示项目数为3（中间1项加上下各1项）
        findViewById<NumberPicker>(R.id.year).wheelItemCount = 3
        // 设置选中项文字颜色
        findViewById<NumberPicker>(R.id.year).selectedTextColor = ColorUtils.getThemeColor(activity)
        // 设置分割线颜色
        findViewById<NumberPicker>(R.id.year).dividerColor =
            activity.resources.getColor(R.color.color_c2c2c2)
        // One label per value in minYear..maxYear, so entry i - minYear labels year i.
        val yearArray = mutableListOf<String>()
        for (i in minYear..maxYear) {
            yearArray.add("${i}年")
        }
        findViewById<NumberPicker>(R.id.year).displayedValues = yearArray.toTypedArray()
        findViewById<NumberPicker>(R.id.year).value = year
        findViewById<NumberPicker>(R.id.year)
            .setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(
                    picker: NumberPicker?,
                    oldVal: Int,
                    newVal: Int,
                ) {
                    // 更新天数范围
                    updateDayRange()
                    // Any year change puts the day wheel back to today's day of month rather than
                    // keeping the previous day; for example, day 3 jumps back to 15 when today is
                    // the 15th.
                    findViewById<NumberPicker>(R.id.day).value = today.get(Calendar.DATE)
                    // Runs after the day reset so the rebuilt string uses the new day.
                    updateSelectedDate()


                }
            })


        // 初始化月份选择器
        findViewById<NumberPicker>(R.id.month).visibility = View.VISIBLE
        // Month wheel values are 1..12 while Calendar months are 0-based, hence the +1 below and
        // the -1 in updateDayRange.
        val monthArray = Array(12) { "" }
        for (i in 1..12) {
            monthArray[i - 1] = "${i}月"
        }
        findViewById<NumberPicker>(R.id.month).minValue = 1
        findViewById<NumberPicker>(R.id.month).maxValue = 12
        // 设置显示项目数为3（中间1项加上下各1项）
        findViewById<NumberPicker>(R.id.month).wheelItemCount = 3
        // 设置选中项文字颜色
        findViewById<NumberPicker>(R.id.month).selectedTextColor = ColorUtils.getThemeColor(activity)
        // 设置分割线颜色
        findViewById<NumberPicker>(R.id.month).dividerColor =
            activity.resources.getColor(R.color.color_c2c2c2)
        findViewById<NumberPicker>(R.id.month).displayedValues = monthArray
        findViewById<NumberPicker>(R.id.month).value = today.get(Calendar.MONTH) + 1
        findViewById<NumberPicker>(R.id.month)
            .setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(
                    picker: NumberPicker?,
                    oldVal: Int,
                    newVal: Int,
                ) {
                    // 更新天数范围
                    updateDayRange()
                    findViewById<NumberPicker>(R.id.day).value = today.get(Calendar.DATE)
                    updateSelectedDate()
                }
            })

        // 初始化天数选择器
        findViewById<NumberPicker>(R.id.day).visibility = View.VISIBLE
        findViewById<NumberPicker>(R.id.day).minValue = 1
        // Needs the year and month wheels already set, since it reads them; it must run before the
        // day value is set so that maxValue covers today's day.
        updateDayRange()
        findViewById<NumberPicker>(R.id.day).value = today.get(Calendar.DATE)
        // A day change leaves the range unchanged and only rebuilds the selected date.
        findViewById<NumberPicker>(R.id.day)
            .setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(
                    picker: NumberPicker?,
                    oldVal: Int,
                    newVal: Int,
                ) {
                    updateSelectedDate()
                }
            })

        // 设置开始时间点击事件
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            // The isSelected flag decides which field updateSelectedDate writes; the colours and
            // backgrounds below are visual only.
            findViewById<TextView>(R.id.tv_start_time).isSelected = true
            findViewById<TextView>(R.id.tv_end_time).isSelected = false
            // 更新样式
            findViewById<TextView>(R.id.tv_start_time)
                .setTextColor(ColorUtils.getThemeColor(activity))
            findViewById<TextView>(R.id.tv_start_time)
                .setBackgroundResource(R.drawable.date_range_selector_selected)
            findViewById<TextView>(R.id.tv_end_time)
                .setTextColor(activity.resources.getColor(R.color.color_737373))
            findViewById<TextView>(R.id.tv_end_time)
                .setBackgroundResource(R.drawable.date_range_selector_unselected)
        }

        // 设置结束时间点击事件
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            // Mirror of the start handler, making later wheel changes go to the end date.
            findViewById<TextView>(R.id.tv_end_time).isSelected = true
            findViewById<TextView>(R.id.tv_start_time).isSelected = false
            // 更新样式
            findViewById<TextView>(R.id.tv_end_time)
                .setTextColor(ColorUtils.getThemeColor(activity))
            findViewById<TextView>(R.id.tv_end_time)
                .setBackgroundResource(R.drawable.date_range_selector_selected)
            findViewById<TextView>(R.id.tv_start_time)
                .setTextColor(activity.resources.getColor(R.color.color_737373))
            findViewById<TextView>(R.id.tv_start_time)
                .setBackgroundResource(R.drawable.date_range_selector_unselected)
        }

        // 确定按钮点击事件
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Dashes are removed and the digits compared as numbers: "2024-03-05" becomes 20240305
            // and "2024-04-01" becomes 20240401. The comparison is strict, so equal dates get the
            // order toast.
            dateRangeListener?.let { listener ->
                if (startTime.toString().trim().replace("-", "").toInt() < endTime.toString().trim()
                        .replace("-", "").toInt()
                ) {
                    val sim = SimpleDateFormat("yyyy-MM-dd")
                    val startDate = sim.parse(startTime.toString().trim())
                    val endDate = sim.parse(endTime.toString().trim())
                    // Examples: 2024-01-10 to 2025-01-11 counts 12 and passes; 2024-01-10 to
                    // 2025-02-09 counts 13 minus 1 for the earlier day, 12, and passes; 2024-01-10
                    // to 2025-02-10 counts 13 and is refused.
                    if (getMonthsBetween(startDate, endDate) <= 12) {
                        listener.onDateRangeSelected(startTime.toString(), endTime.toString())
                        // The dialog closes only after a valid range has been delivered.
                        dismiss()
                    } else {
                        ToastHelper.showToast("请选择间隔小于12个月时间")
                    }


                } else {
                    ToastHelper.showToast("结束时间应大于开始时间")

                }

            }
        }
    }

    /**
     * Counts calendar months from the year and month fields, then takes one off when the end's day
     * of month is before the start's, so a part month is not counted.
     */
    private fun getMonthsBetween(startDate: Date, endDate: Date): Int {
        val calendar1 = Calendar.getInstance()
        calendar1.time = startDate
        val calendar2 = Calendar.getInstance()
        calendar2.time = endDate
        val year1 = calendar1.get(Calendar.YEAR)
        val month1 = calendar1.get(Calendar.MONTH)
        val day1 = calendar1.get(Calendar.DAY_OF_MONTH)
        val year2 = calendar2.get(Calendar.YEAR)
        val month2 = calendar2.get(Calendar.MONTH)
        val day2 = calendar2.get(Calendar.DAY_OF_MONTH)
        var months = (year2 - year1) * 12 + (month2 - month1)
        if (day2 < day1) {
            months--
        }
        return months
    }

    /**
     * Sets the day wheel's maximum to the length of the month shown on the year and month wheels.
     */
    private fun updateDayRange() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, findViewById<NumberPicker>(R.id.year).value)
        calendar.set(Calendar.MONTH, findViewById<NumberPicker>(R.id.month).value - 1)
        // Starting from day 1 keeps a current day such as the 31st from spilling into the next
        // month when the chosen month is shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        // 从本月第一天回滚一天，得到本月的最后一天
        calendar.roll(Calendar.DAY_OF_MONTH, -1)
        val maxDay = calendar.get(Calendar.DAY_OF_MONTH)

        findViewById<NumberPicker>(R.id.day).maxValue = maxDay
        // The labels array has exactly maxDay entries, matching the range 1..maxDay.
        findViewById<NumberPicker>(R.id.day).displayedValues = buildDayNames(maxDay)

    }

    private fun buildDayNames(maxDay: Int): Array<String> {
        // Entry i - 1 holds the label for day i.
        val names = Array(maxDay) { "" }
        for (i in 1..maxDay) {
            names[i - 1] = "${i}日"
        }
        return names
    }

    /**
     * Writes only to the selected label's field; when neither label is selected nothing changes.
     * Month and day are zero-padded but the year is not: 2024, 3, 7 gives "2024-03-07".
     */
    private fun updateSelectedDate() {
        if (findViewById<TextView>(R.id.tv_start_time).isSelected) {
            startTime =
                "${findViewById<NumberPicker>(R.id.year).value}-${if (findViewById<NumberPicker>(R.id.month).value < 10) "0" + findViewById<NumberPicker>(
                    R.id.month
                ).value else findViewById<NumberPicker>(R.id.month).value}-${if (findViewById<NumberPicker>(R.id.day).value < 10) "0" + findViewById<NumberPicker>(
                    R.id.day
                ).value else findViewById<NumberPicker>(R.id.day).value}"
            findViewById<TextView>(R.id.tv_start_time).text = startTime
        } else if (findViewById<TextView>(R.id.tv_end_time).isSelected) {
            endTime =
                "${findViewById<NumberPicker>(R.id.year).value}-${if (findViewById<NumberPicker>(R.id.month).value < 10) "0" + findViewById<NumberPicker>(
                    R.id.month
                ).value else findViewById<NumberPicker>(R.id.month).value}-${if (findViewById<NumberPicker>(R.id.day).value < 10) "0" + findViewById<NumberPicker>(
                    R.id.day
                ).value else findViewById<NumberPicker>(R.id.day).value}"
            findViewById<TextView>(R.id.tv_end_time).text = endTime
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnDateRangeSelectedListener(listener: OnDateRangeSelectedListener) {
        dateRangeListener = listener
    }

    /**
     * Wraps the lambda in the interface so both forms share the single stored listener.
     */
    fun setOnDateRangeSelectedListener(listener: (String, String) -> Unit) = setOnDateRangeSelectedListener(object : OnDateRangeSelectedListener {
        override fun onDateRangeSelected(startDate: String, endDate: String) = listener(startDate, endDate)
    })
}

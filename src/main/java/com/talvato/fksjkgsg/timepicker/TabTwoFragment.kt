/*
 * A countdown timer tab: remaining counts whole seconds down from the stored duration, driven by
 * tick, which reposts itself on a main-thread handler each second. TimerPrefs holds the duration,
 * state and end flag that TimerService and other code read. The start button moves Started/Running
 * to Paused and Paused to Running, and any other state starts afresh through start(), which also
 * launches TimerService in the foreground. Reset and leaving the view cancel the pending tick and
 * post a TimerEvent. showTime must follow every state change, because the button label is derived
 * from the stored state.
 */
package com.talvato.fksjkgsg.timepicker

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.auth.timer.TimerPrefs
import app.feature.auth.timer.TimerState
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.bdanfesgsg.BaseFragment
import common.data.core.model.IconItem
import common.data.core.model.TimerEvent
import org.greenrobot.eventbus.EventBus

/**
 * 计时页：选择时长（TimeSelectActivity）、选择图标，开始后由 TimerService 前台计时，归零时发出 TimerEvent
 */
class TabTwoFragment : BaseFragment() {

    /**
     * Bound to the main looper, so tick runs on the UI thread and may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds shown on screen; not persisted, so it is reloaded from TimerPrefs in initView, after
     * a pick and on reset.
     */
    private var remaining = 0
    private val iconAdapter = IconItemAdapter()

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started.
     */
    private val selectTime = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only result code 102 counts; a cancel or any other code keeps the old duration, and
        // data!! expects that result to carry an intent.
        if (it.resultCode == 102) {
            TimerPrefs.setTimerSeconds(it.data!!.getIntExtra("selectTime", 0))
            remaining = TimerPrefs.getTimerSeconds()
            showTime()
        }
    }

    private val tick = object : Runnable {
        override fun run() {
            // Decrement comes first: starting at 5, the tick posted by start() shows 4 after one
            // second, and the fifth tick reaches 0 and ends instead of reposting.
            remaining--
            if (remaining > 0) {
                TimerPrefs.setTimerState(TimerState.Running)
                handler.postDelayed(this, 1000)
            } else {
                // At zero no further tick is posted; state and end flag are stored before the
                // event so listeners read the final values.
                TimerPrefs.setTimerState(TimerState.Finished)
                TimerPrefs.setTimerEnd(true)
                EventBus.getDefault().post(TimerEvent())
            }
            showTime()
        }
    }

    override fun getLayoutId() = R.layout.fragment_tab_two

    override fun initView() {
        // A stored 0 is treated as never set, so the first run defaults to 5 seconds.
        if (TimerPrefs.getTimerSeconds() == 0) {
            TimerPrefs.setTimerSeconds(5)
        }
        remaining = TimerPrefs.getTimerSeconds()
        showTime()
        val icons = requireView().findViewById<RecyclerView>(R.id.rcv_icon)
        icons.layoutManager = GridLayoutManager(requireContext(), 4)
        icons.adapter = iconAdapter
        iconAdapter.setNewData(ICONS.mapIndexed { i, res -> IconItem(res, i == 0) }.toMutableList())
    }

    override fun initListener() {
        iconAdapter.setOnItemClickListener { _, _, position ->
            iconAdapter.data.forEachIndexed { i, item -> item.isChecked = i == position }
            // Every item's check was rewritten above to keep a single choice, so the whole list is
            // redrawn.
            iconAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tv_select_time).setOnClickListener {
            // The current duration goes along as "time" so the picker can start from it.
            selectTime.launch(Intent(requireContext(), TimeSelectActivity::class.java).putExtra("time", TimerPrefs.getTimerSeconds()))
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            when (TimerPrefs.getTimerState()) {
                TimerState.Started, TimerState.Running -> {
                    // Pausing only cancels the pending tick; remaining keeps its value, so
                    // continuing resumes from there.
                    handler.removeCallbacks(tick)
                    TimerPrefs.setTimerState(TimerState.Paused)
                }
                TimerState.Paused -> {
                    TimerPrefs.setTimerState(TimerState.Running)
                    // The next decrement comes a full second after resuming.
                    handler.postDelayed(tick, 1000)
                }
                else -> start()
            }
            showTime()
        }
        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            handler.removeCallbacks(tick)
            // The stored state becomes Reset, which the button shows as a fresh start.
            TimerPrefs.setTimerState(TimerState.Reset)
            EventBus.getDefault().post(TimerEvent())
            remaining = TimerPrefs.getTimerSeconds()
            showTime()
        }
    }

    private fun start() {
        // Reloaded so a start after Finished or Reset begins from the full duration.
        remaining = TimerPrefs.getTimerSeconds()
        TimerPrefs.setTimerEnd(false)
        TimerPrefs.setTimerState(TimerState.Started)
        // On API 26 and later the started service must call startForeground shortly after this
        // call.
        ContextCompat.startForegroundService(requireContext(), Intent(requireContext(), TimerService::class.java))
        handler.postDelayed(tick, 1000)
    }

    private fun showTime() {
        requireView().findViewById<TextView>(R.id.tv_timer_time).text = "${remaining}s"
        val state = TimerPrefs.getTimerState()
        requireView().findViewById<TextView>(R.id.tv_start).text = when (state) {
            TimerState.Started, TimerState.Running -> "暂停"
            TimerState.Paused -> "继续"
            else -> "开始"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling first keeps tick from calling requireView on a destroyed view; an active
        // timer is stored as Stopped and the event reaches the service.
        handler.removeCallbacks(tick)
        if (TimerPrefs.getTimerState() in listOf(TimerState.Started, TimerState.Running, TimerState.Paused)) {
            TimerPrefs.setTimerState(TimerState.Stopped)
            EventBus.getDefault().post(TimerEvent())
        }
    }

    companion object {
        /**
         * The order fixes grid positions; index 0 is the icon checked by default.
         */
        private val ICONS = listOf(R.drawable.ic_timer_icon_1, R.drawable.ic_timer_icon_2, R.drawable.ic_timer_icon_3, R.drawable.ic_timer_icon_4)
    }
}

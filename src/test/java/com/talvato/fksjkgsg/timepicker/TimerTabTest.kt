/*
 * Tests the timer tab TabTwoFragment, its duration picker TimeSelectActivity and TimerService,
 * with no test server. The picker lists five durations, marks the one passed in and returns the
 * chosen one under selectTime with result 102. The tab asks for it with startActivityForResult and
 * shows it in seconds. Starting records the state in TimerPrefs and starts the foreground service,
 * and one-second ticks count the display down to Finished. Removing the tab mid-run stops both the
 * timer and the service, and the stored duration stays for the next tab.
 */
package com.talvato.fksjkgsg.timepicker

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feature.auth.timer.TimerPrefs
import app.feature.auth.timer.TimerState
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.host
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTabTest {

    /**
     * Idles first so that the list has laid out its rows and the holder at the given position
     * exists.
     */
    private fun row(list: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun chosenDurationComesBackToTheTab() {
        // With 20 passed in, row 2 must carry the selected mark, and clicking row 3 must return
        // 30.
        val select = Robolectric.buildActivity(
            TimeSelectActivity::class.java, Intent().putExtra("time", 20)
        ).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rcv_time_item)
        assertEquals(5, list.adapter!!.itemCount)
        val mark = row(list, 2).findViewById<ImageView>(R.id.iv_time_select)
        assertEquals(R.drawable.ic_shape_selected, shadowOf(mark.drawable).createdFromResId)
        row(list, 3).performClick()
        assertEquals(102, shadowOf(select).resultCode)
        val selected = shadowOf(select).resultIntent.getIntExtra("selectTime", 0)
        assertEquals(30, selected)

        val activity = host(TabTwoFragment())
        activity.findViewById<TextView>(R.id.tv_select_time).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TimeSelectActivity::class.java.name, request.intent.component!!.className)
        // Hands the tab the picker's answer, code 102 with selectTime 30, and the label must read
        // 30s.
        shadowOf(activity).receiveResult(request.intent, 102, Intent().putExtra("selectTime", selected))
        assertEquals("30s", activity.findViewById<TextView>(R.id.tv_timer_time).text.toString())
    }

    @Test
    fun timerRunsDownInTheForegroundServiceAndStopsIt() {
        // Five seconds in all: Started on click, Running with 4s after the first tick, and
        // Finished after four more one-second idles.
        TimerPrefs.setTimerSeconds(5)
        val activity = host(TabTwoFragment())
        activity.findViewById<TextView>(R.id.tv_start).performClick()
        assertEquals(TimerState.Started, TimerPrefs.getTimerState())

        // The click only requests the service, and Robolectric records the intent. The test
        // creates and starts the service from that intent, because Robolectric does not run it by
        // itself.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(TimerService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(TimerState.Running, TimerPrefs.getTimerState())
        assertEquals("4s", activity.findViewById<TextView>(R.id.tv_timer_time).text.toString())
        // Five seconds minus the one tick already seen leaves four ticks to reach zero.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(TimerState.Finished, TimerPrefs.getTimerState())
        assertTrue(TimerPrefs.isTimerEnd())
        assertEquals("开始", activity.findViewById<TextView>(R.id.tv_start).text.toString())
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun leavingMidRunStopsTheTimerAndItsService() {
        TimerPrefs.setTimerSeconds(20)
        val tab = TabTwoFragment()
        val activity = host(tab)
        activity.findViewById<TextView>(R.id.tv_start).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(TimerService::class.java, started).create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // commitNow removes the tab at once, two seconds into a twenty-second run. This alone must
        // set Stopped and stop the foreground service.
        activity.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        assertEquals(TimerState.Stopped, TimerPrefs.getTimerState())
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)

        // A fresh tab must show the full stored 20s and offer to start again.
        val again = host(TabTwoFragment())
        assertEquals("20s", again.findViewById<TextView>(R.id.tv_timer_time).text.toString())
        assertEquals("开始", again.findViewById<TextView>(R.id.tv_start).text.toString())
    }

    @Test
    fun tappingAnIconChecksOnlyIt() {
        // Unchecked marks are INVISIBLE rather than GONE, and only the tapped row at position 2
        // shows its mark.
        val activity = host(TabTwoFragment())
        val icons = activity.findViewById<RecyclerView>(R.id.rcv_icon)
        row(icons, 2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until icons.adapter!!.itemCount) {
            val mark = row(icons, i).findViewById<View>(R.id.iv_select)
            assertEquals(if (i == 2) View.VISIBLE else View.INVISIBLE, mark.visibility)
        }
    }
}

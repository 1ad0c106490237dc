/*
 * Checks that TimerPrefs hands back exactly what was stored for the timer state, the seconds and
 * the end flag, and that before any write the state reads Initial and the end flag reads false.
 */
package app.feature.auth.timer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimerPrefsTest {

    @Test
    fun timerStateSurvivesStoring() {
        // Before anything is written, the stored state must read as Initial.
        assertEquals(TimerState.Initial, TimerPrefs.getTimerState())
        // Every other state is written and read back in turn, so each one must have its own stored
        // form that maps back to the same value.
        listOf(
            TimerState.Started, TimerState.Running, TimerState.Paused, TimerState.Idle,
            TimerState.Stopped, TimerState.Finished, TimerState.Reset
        ).forEach { state ->
            TimerPrefs.setTimerState(state)
            assertEquals(state, TimerPrefs.getTimerState())
        }
    }

    @Test
    fun secondsAndEndFlagRoundTrip() {
        assertFalse(TimerPrefs.isTimerEnd())
        TimerPrefs.setTimerSeconds(30)
        TimerPrefs.setTimerEnd(true)
        assertEquals(30, TimerPrefs.getTimerSeconds())
        assertTrue(TimerPrefs.isTimerEnd())
    }
}

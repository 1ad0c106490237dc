/*
 * A closed set of timer states. As a sealed class of data objects, a when over it can be
 * exhaustive, and each state prints as its name.
 */
package app.feature.auth.timer

sealed class TimerState {
    data object Initial : TimerState()
    data object Started : TimerState()
    data object Running : TimerState()
    data object Paused : TimerState()
    data object Idle : TimerState()
    data object Stopped : TimerState()
    data object Finished : TimerState()
    data object Reset : TimerState()
}

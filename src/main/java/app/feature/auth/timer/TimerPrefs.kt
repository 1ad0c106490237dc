/*
 * Persists a countdown timer's end flag, seconds count and state in MMKV under fixed keys, and
 * cancels its notification. The state is saved as JSON by wrapping it in TimerStateHolder and
 * serializing it with the shared Gson, and reading it back unwraps the holder again.
 */
package app.feature.auth.timer

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import com.androidx.utilcode.CoreMmkvUtils
import com.common.app.App
import app.feature.auth.timer.store.GsonHolder
import ue32ue1buc77cue1ue32ue1biue1bue1bi.iuc77ciuc77c.iue1ue32ue32ue32iue32iuc77c.uc77cue1biiuc77cue32uc77ciuc77cue1.iue1buc77cue1bue32ue1buc77cuc77cuc77c.TimerStateHolder

object TimerPrefs {

    fun setTimerEnd(isTimerEnd: Boolean) {
        CoreMmkvUtils.set("timer_end", isTimerEnd)
    }

    fun isTimerEnd() = CoreMmkvUtils.getBoolean("timer_end")

    fun setTimerSeconds(seconds: Int) {
        CoreMmkvUtils.set("timer_seconds", seconds)
    }

    fun getTimerSeconds() = CoreMmkvUtils.getInt("timer_seconds")

    fun setTimerState(state: TimerState) {
        CoreMmkvUtils.set(
            "timer_state",
            GsonHolder.gson.toJson(TimerStateHolder(state))
        )
    }

    /**
     * Returns TimerState.Initial when the stored string is null or empty; otherwise Gson rebuilds
     * the holder from the saved JSON and its state is returned.
     */
    fun getTimerState(): TimerState {
        val stateJson = CoreMmkvUtils.getString("timer_state")
        // Nothing stored yet: fall back to the initial state
        return if (TextUtils.isEmpty(stateJson)) {
            TimerState.Initial
        } else
            GsonHolder.gson.fromJson(stateJson, TimerStateHolder::class.java).state
    }

    /**
     * Looks up NotificationManager through the app-wide instance, so callers need not pass a
     * Context.
     */
    fun cancelNotification(notificationId: Int) {
        (App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
            notificationId
        )
    }
}

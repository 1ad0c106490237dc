/*
 * Every entry point ends in clicksWithLimit, which replaces the view's click listener with one
 * that drops clicks closer than LIMIT_MS to the last accepted one. The listener interfaces differ
 * only in name, and bind adapts each to a lambda.
 */
package common.utils.ApiResponse

import android.os.SystemClock
import android.view.View

/** Click throttle: a second click on the same view within 500 ms is dropped. */
object ClickUtils {

    private const val LIMIT_MS = 500L

    fun clicksWithLimit(view: View, listener: OnLimitClickListener) {
        // Captured per call, so each view, and each new binding on the same view, keeps its own
        // last time.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // 0 means no click yet, and elapsedRealtime is monotonic, so clock changes don't block
            // clicks. After an accepted click at 1000 ms, one at 1300 is dropped and one at 1500
            // passes.
            if (last == 0L || now - last >= LIMIT_MS) {
                last = now
                listener.onClick()
            }
        }
    }

    fun bind(view: View, onClick: () -> Unit) = clicksWithLimit(view, object : OnLimitClickListener {
        override fun onClick() = onClick()
    })

    fun setOnSingleClick(view: View, listener: OnSingleClickListener) = bind(view) { listener.onSingleClick() }

    fun setSingleClick(view: View, listener: OnSingleClickListener) = setOnSingleClick(view, listener)

    fun setOnClick(view: View, listener: OnClick) = bind(view) { listener.onClick() }

    fun bind(view: View, listener: OnClick) = bind(view) { listener.onClick() }

    interface OnClick {
        fun onClick()
    }

    interface OnSingleClickListener {
        fun onSingleClick()
    }

    interface OnLimitClickListener {
        fun onClick()
    }
}

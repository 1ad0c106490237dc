/*
 * bundleOf accepts only types a Bundle can hold; any other value throws IllegalArgumentException
 * before the screen starts.
 */
package lib.navigation.activity.internal

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf

object ActivityStarter {

    /** Starts the screen with the pairs as extras. */
    fun start(activity: Activity, target: Class<out Activity>, vararg extras: Pair<String, Any?>) {
        activity.startActivity(Intent(activity, target).putExtras(bundleOf(*extras)))
    }
}

/*
 * Forwards to the ad helper and to AppUtils.runSafely, so these calls get the same finishing and
 * destroyed check.
 */
package calendarapp.common.util

import android.app.Activity
import android.widget.FrameLayout
import app.helper.util.AppUtils
import stub.ad.AdStandIn

object ViewActionHelper {

    /** An ad of the given kind into the container. */
    fun showInContainer(activity: Activity, container: FrameLayout, type: Int) = AdStandIn.showIn(activity, container)

    fun runWithActivity(activity: Activity, block: () -> Unit) = AppUtils.runSafely(activity, block)
}

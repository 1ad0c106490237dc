/*
 * Stand-in for the ad SDK (not to be had here): the app's ad calls land here and show nothing.
 */
package stub.ad

import android.app.Activity
import android.widget.FrameLayout

object AdStandIn {

    /** Would load an ad into the container; shows nothing. */
    fun showIn(activity: Activity, container: FrameLayout) {}
}

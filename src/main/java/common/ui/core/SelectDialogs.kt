/*
 * showSelectDialog builds a ConfirmDialog that runs the block only on confirm. showAdView hands
 * the activity and container to AdStandIn.showIn.
 */
package common.ui.core

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.widget.dialog.ConfirmDialog
import stub.ad.AdStandIn

/** Asks before opening a solar term; confirming runs the block. */
fun showSelectDialog(activity: FragmentActivity, block: () -> Unit) {
    val dialog = ConfirmDialog(activity, "节气详情", "查看该节气的介绍？", "查看")
    dialog.setOnConfirmListener(block)
    dialog.show()
}

fun FragmentActivity.showAdView(container: FrameLayout) = AdStandIn.showIn(this, container)

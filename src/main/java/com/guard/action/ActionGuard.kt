/*
 * FragmentActivity shortcuts: runIfAlive delegates to AppUtils.runSafely, and showAd hands the
 * container to the same helper that showInContainer uses.
 */
package com.guard.action

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.helper.util.AppUtils
import stub.ad.AdStandIn

/** Runs the block while the screen is live. */
fun FragmentActivity.runIfAlive(block: () -> Unit) = AppUtils.runSafely(this, block)

fun FragmentActivity.showAd(container: FrameLayout) = AdStandIn.showIn(this, container)

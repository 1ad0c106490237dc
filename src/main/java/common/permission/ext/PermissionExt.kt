/*
 * Thin extensions over com.helper.core's requestPermission and runAction. checkCameraPermission
 * fixes the key "huoshan_camera", flag false and type 1, while requestAppPermission lets the
 * caller pass all three.
 */
package common.permission.ext

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.helper.core.requestPermission
import com.helper.core.runAction

/** Runs the block while the screen is live (no permission is asked). */
fun FragmentActivity.runIfAlive(block: () -> Unit) = runAction(this, block)

fun Activity.requestAppPermission(key: String, flag: Boolean, type: Int, block: () -> Unit) =
    requestPermission(this, key, flag, type, block)

fun Activity.checkCameraPermission(block: () -> Unit) = requestPermission(this, "huoshan_camera", false, 1, block)

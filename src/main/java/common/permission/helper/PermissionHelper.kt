/*
 * Object-style access to the same requestPermission: checkStorage fixes key "huoshan_stroge", flag
 * true and type 0, and checkPermission passes everything through.
 */
package common.permission.helper

import android.app.Activity
import com.helper.core.requestPermission

object PermissionHelper {

    fun checkStorage(activity: Activity, block: () -> Unit) = requestPermission(activity, "huoshan_stroge", true, 0, block)

    fun checkPermission(activity: Activity, key: String, flag: Boolean, type: Int, block: () -> Unit) =
        requestPermission(activity, key, flag, type, block)
}

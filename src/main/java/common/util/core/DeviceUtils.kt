/*
 * Prefers the system ANDROID_ID. When that is null or empty, a random UUID is made once and stored
 * under "device_id". Every later call returns that stored id, so it stays stable across launches
 * until the app's stored data is cleared.
 */
package common.util.core

import android.provider.Settings
import com.androidx.utilcode.CoreMmkvUtils
import com.common.app.App
import java.util.UUID

object DeviceUtils {

    /** ANDROID_ID, or an id made once and kept in the store where the system gives none. */
    fun getUniqueDeviceId(): String {
        val androidId = Settings.Secure.getString(App.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        if (CoreMmkvUtils.getString("device_id").isEmpty()) {
            CoreMmkvUtils.set("device_id", UUID.randomUUID().toString())
        }
        return CoreMmkvUtils.getString("device_id")
    }

    fun getDeviceId() = getUniqueDeviceId()
}

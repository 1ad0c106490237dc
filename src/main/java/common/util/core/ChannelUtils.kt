/*
 * Reads the channel string from the application's manifest meta-data; missing meta-data or a
 * missing key yields empty, and getChannelName is the same call.
 */
package common.util.core

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    /** The build's channel, the manifest meta-data UMENG_CHANNEL. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }

    fun getChannelName(context: Context): String = getChannel(context)
}

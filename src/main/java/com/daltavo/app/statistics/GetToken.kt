/*
 * Requests a login token with the given params and the device id, then saves it in preferences
 * under "login_token".
 */
package com.daltavo.app.statistics

import com.daltavo.app.bill.StatisticsFragment
import com.network.core.ApiClient
import common.util.core.DeviceUtils as DeviceInfo
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper

suspend fun StatisticsFragment.getToken(params: Map<String, Any>) {
    try {
        val deviceId = DeviceInfo.getUniqueDeviceId()
        val response = ApiClient(1).getService().getToken(params, deviceId)
        // Any other code, missing data or thrown exception leaves the stored token unchanged.
        if (response.code == 200 && response.data != null) {
            PrefsHelper.putString("login_token", response.data.token)
        }
    } catch (_: Exception) { }
}

package com.daltavo.app.statistics

import common.network.core.ApiClient
import common.util.core.DeviceInfo
import common.util.core.PrefsHelper

suspend fun StatisticsFragment.getToken(params: Map<String, Any>) {
    try {
        val deviceId = DeviceInfo.getUniqueDeviceId()
        val response = ApiClient(1).getApiService().login(params, deviceId)
        // The saved token is replaced only on success; any failure or exception keeps the previous
        // value.
        if (response.code == 200 && response.data != null) {
            PrefsHelper.putString("login_token", response.data.token)
        }
    } catch (_: Exception) { }
}

/*
 * Forwards the SMS-code and login calls to LoginRepository.
 */
package app.data.repository

import app.feature.auth.repository.LoginRepository
import com.zifuai.bean.LoginData
import com.zifuai.bean.result.ApiResult
import common.util.core.DeviceUtils

/** Login requests to the backend, each with the app's header (appSource, reqimei). */
class LoginRemoteDataSource(private val loginRepository: LoginRepository) {

    /**
     * A fresh map is built on every call, and the device id is read again each time, so no request
     * shares a header map with another.
     */
    private fun header(): MutableMap<String, Any> =
        mutableMapOf("appSource" to "tmrl", "reqimei" to DeviceUtils.getUniqueDeviceId())

    suspend fun sendCode(phone: String): ApiResult<Any> = loginRepository.getSMS(header(), phone, "login")

    suspend fun login(phone: String, code: String): ApiResult<LoginData> = loginRepository.login(header(), phone, code)
}

/*
 * Exposes SMS-code and login calls for the auth feature by forwarding each call, with its params,
 * phone and code or source, unchanged to the injected user repository.
 */
package app.feature.auth.repository

import com.zifuai.bean.LoginData
import com.zifuai.bean.result.ApiResult
import app.data.base.repository.UserRepository

class LoginRepository(@JvmField val userRepository: UserRepository) {
    suspend fun getSMS(smsParams: MutableMap<String, Any>, phone: String, from: String): ApiResult<Any> {
        return userRepository.getSMS(smsParams, phone, from)
    }
    suspend fun login(loginParams: MutableMap<String, Any>, phone: String, code: String): ApiResult<LoginData> {
        return userRepository.login(loginParams, phone, code)
    }
}

package app.feature.auth.repository

import com.zifuai.bean.LoginData
import com.zifuai.bean.result.ApiResult
import app.data.base.repository.UserRepository

/**
 * Each call hands its request straight to the data source and returns that result unchanged,
 * whether success or failure.
 */
class LoginRepository(@JvmField val loginRemoteDataSource: UserRepository) {
    suspend fun getSMS(smsParams: MutableMap<String, Any>, TXSalt: String, Http: String): ApiResult<Any> {
        val smsRes = loginRemoteDataSource.getSMS(smsParams, TXSalt, Http)
        if (smsRes is ApiResult.Success) {
        }
        return smsRes
    }
    suspend fun login(loginParams: MutableMap<String, Any>, TXSalt: String, Http: String): ApiResult<LoginData> {
        val loginRes = loginRemoteDataSource.login(loginParams, TXSalt, Http)
        if (loginRes is ApiResult.Success) {
        }
        return loginRes
    }
}

/*
 * Turns user-related backend calls (login, SMS code, feedback and status config) into ApiResult
 * values. Each request method builds a new ApiClient(1) service and calls one endpoint. A response
 * code of 200 becomes Success with the response data, and any other code becomes Error wrapping an
 * IOException built from the message. The public wrappers pass those calls through executeRequest,
 * and no state is kept between calls.
 */
package app.data.base.repository

import com.zifuai.bean.ConfigRequest
import com.zifuai.bean.ConfigResult
import com.zifuai.bean.FeedbackRequest
import com.zifuai.bean.LoginData
import com.zifuai.bean.result.ApiResult
import java.io.IOException
import com.network.core.ApiClient
import app.util.base.executeRequest

class UserRepository {
    suspend fun requestLogin(header: Map<String, Any>, mobile: String, code: String): ApiResult<LoginData> {
        val api = ApiClient(1).getService()
        // Here the header map is the last argument, while sendSms takes it first.
        val result = api.login(mobile, code, header)
        return if (result.code == 200) {
            ApiResult.Success(result.data)
        } else {
            // A null message becomes the text "null" through toString().
            ApiResult.Error(IOException(result.message.toString()))
        }
    }

    suspend fun requestSMS(header: Map<String, Any>, mobile: String, from: String): ApiResult<Any> {
        val api = ApiClient(1).getService()
        val result = api.sendSms(header, mobile, from)
        return if (result.code == 200) {
            // A null data is replaced with an empty string, so this Success never holds null.
            ApiResult.Success(result.data?:"")
        } else {
            ApiResult.Error(IOException(result.message.toString()))
        }
    }

    suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        val api = ApiClient(1).getService()
        val result = api.feedback(request)
        return if (result.code == 200) {
            ApiResult.Success(result.data)
        } else {
            // A null message is appended as the text "null".
            ApiResult.Error(IOException("Failed to get feedback" +result.message))
        }
    }

    suspend fun updateStatus(request: ConfigRequest): ApiResult<ConfigResult> {
        val api = ApiClient(1).getService()
        val result = api.updateStatus(request)
        return if (result.code == 200) {
            ApiResult.Success(result.data)
        } else {
            ApiResult.Error(IOException("Failed to "+ result.message))
        }
    }

    suspend fun getUpdateStatus(body: ConfigRequest): ApiResult<ConfigResult> {
        return executeRequest { updateStatus(body) }
    }

    suspend fun feedback(bean: FeedbackRequest): ApiResult<String> {
        return executeRequest { requestFeedback(bean) }
    }

    suspend fun login(map: Map<String, Any>, phone: String, code: String): ApiResult<LoginData> {
        return executeRequest { requestLogin(map, phone, code) }
    }

    suspend fun getSMS(headers: Map<String, Any>, phone: String, from: String): ApiResult<Any> {
        // Same wrapping as the other public methods, applied to requestSMS.
        return executeRequest { requestSMS(headers, phone, from) }
    }
}

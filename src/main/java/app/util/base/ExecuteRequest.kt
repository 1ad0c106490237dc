/*
 * Wraps a suspending request, so a thrown Exception reaches the caller as an ApiResult instead.
 */
package app.util.base

import com.zifuai.bean.result.ApiResult

/** Runs the request; a thrown exception (no network, bad answer) becomes ApiResult.Error. */
suspend fun <T> executeRequest(block: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        block()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}

/*
 * Either a value or an exception; Error is ApiResult<Nothing>, so it fits any ApiResult<T> and a
 * when over both cases needs no else.
 */
package com.zifuai.bean.result

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

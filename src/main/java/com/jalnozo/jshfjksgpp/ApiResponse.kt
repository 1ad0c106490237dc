/*
 * Holds a coded API reply; apiData returns data on code 200 and otherwise throws ApiException.
 */
package com.jalnozo.jshfjksgpp

import core.net.exception.ApiException

data class ApiResponse<T>(val code: Int, val message: String?, var data: T){

    fun apiData(): T? {
        if (code == 200) {
            return data
        } else {
            throw ApiException(code, message)
        }
    }
}

/*
 * Checks that apiData hands back the data only for code 200, and otherwise throws an ApiException
 * that carries the response's code and message.
 */
package com.jalnozo.jshfjksgpp

import core.net.exception.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class ApiResponseTest {

    @Test
    fun apiDataGivesDataOnlyOn200() {
        assertEquals("ok", ApiResponse(200, "成功", "ok").apiData())
        try {
            ApiResponse(401, "登录已过期", "ok").apiData()
            // Reached only when apiData did not throw, so it fails the test.
            fail()
        } catch (e: ApiException) {
            assertEquals(401, e.code)
            assertEquals("登录已过期", e.message)
        }
    }
}

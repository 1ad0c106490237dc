/*
 * token starts as an empty string rather than null, so readers must test for empty; phone may stay
 * null.
 */
package com.zifuai.bean

/** The token the backend issues for a login or for this device. */
class LoginData {
    var token: String = ""
    var phone: String? = null
}

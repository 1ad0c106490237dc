/*
 * result defaults to an empty holder, so only list needs a null check.
 */
package com.zifuai.qowotwt

/** The list API's answer: msg "ok" and a page of teasers. */
class BrainsListResponse {
    var msg: String = ""
    var result: Result = Result()

    class Result {
        var list: MutableList<BrainsBean>? = null
    }
}

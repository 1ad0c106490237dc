/*
 * Both reply types carry msg, where "ok" marks success, next to a result. The list reply's result
 * is never null but its list may be. The detail's result may itself be null, which
 * JieqiDetailActivity checks.
 */
package com.zifuai.model

/** The list API's solar-term list: msg "ok" and the year's terms. */
class JieqiListResponse {
    var msg: String = ""
    var result: Result = Result()

    class Result {
        var list: List<JieqiItem>? = null
    }
}

/** The list API's detail of one solar term. */
class JieqiDetailResponse {
    var msg: String = ""
    var result: Detail? = null

    class Detail {
        var name: String? = null
        var date: String? = null
        var content: String? = null
    }
}

/*
 * A plain mutable holder; protocolType defaults to 0, which matches none of the listed types.
 */
package com.zifuai.bean

/** protocolType 1 privacy, 2 user, 7 SDK list, 8 personal-info list. */
class AgreementItem {
    var protocolType: Int = 0
    var protocolUrl: String? = null
}

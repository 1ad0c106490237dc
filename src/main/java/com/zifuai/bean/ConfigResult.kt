/*
 * status defaults to 0, so an unset status never reads as present.
 */
package com.zifuai.bean

/** status 1: the config is present; configValue is its JSON. */
class ConfigResult {
    var configValue: String? = null
    var status: Int = 0
}

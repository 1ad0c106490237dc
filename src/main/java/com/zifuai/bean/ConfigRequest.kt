/*
 * Mutable fields of a config lookup, all null until set, passed as a whole to
 * SettingsViewModel.checkVersion.
 */
package com.zifuai.bean

class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

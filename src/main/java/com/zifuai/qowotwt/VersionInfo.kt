/*
 * mustUpdate is a nullable Boolean, so absent differs from false; all fields start null.
 */
package com.zifuai.qowotwt

/** The version config's JSON (ConfigResult.configValue). */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}

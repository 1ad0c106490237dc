/*
 * Builds on ConfirmDialog by passing !mustUpdate as canCancel and setting the confirm action in
 * init, so callers only need to call show().
 */
package app.widget.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** A newer version: its text, and 立即更新 opening the download URL; a required update can't be dismissed. */
class VersionDialog(
    activity: Activity,
    versionId: String,
    versionBody: String,
    downloadUrl: String,
    mustUpdate: Boolean
) : ConfirmDialog(activity, "发现新版本 V$versionId", versionBody, "立即更新", !mustUpdate) {

    init {
        setOnConfirmListener {
            // An empty downloadUrl just closes the dialog, since ConfirmDialog dismisses it before
            // calling this.
            if (downloadUrl.isNotEmpty()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}

/*
 * A non-cancelable progress dialog whose layout and message are set in onCreate, so they appear
 * the first time it is shown. The owner must dismiss it when processing ends.
 */
package common.module.base.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.jf.calendar.skywhooping.R

/** "处理中" while an image is being processed. */
class LoadingDialog(activity: Activity) : Dialog(activity, R.style.dialog_contact_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_progress_dialog)
        setCancelable(false)
        findViewById<TextView>(R.id.tvMessage).text = "图片处理中..."
    }
}

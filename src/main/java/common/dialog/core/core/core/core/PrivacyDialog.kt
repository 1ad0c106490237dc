/*
 * Shows a non-cancelable consent dialog and reports the choice through PrivacyCallback. Back
 * presses and outside taps do nothing, so one of the two buttons must be pressed. Each button
 * dismisses the dialog before calling back, so the callback may safely start another screen or
 * finish the activity.
 */
package common.dialog.core.core.core.core

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.jf.calendar.skywhooping.R

/** The first-start consent: agree or disagree with the privacy policy and the user agreement. */
object PrivacyDialog {

    fun show(activity: Activity, callback: PrivacyCallback) {
        val dialog = Dialog(activity, R.style.dialog_contact_style)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dialog.dismiss()
            callback.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dialog.dismiss()
            callback.onDisagree()
        }
        dialog.show()
    }

    interface PrivacyCallback {
        fun onAgree()

        fun onDisagree()
    }
}

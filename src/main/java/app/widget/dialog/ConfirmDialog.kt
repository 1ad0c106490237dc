/*
 * The base of the app's two-button dialogs. Subclasses pass the title, message, confirm text and
 * canCancel through the constructor, and the confirm action comes from setOnConfirmListener.
 * VersionDialog sets that action in its own init.
 */
package app.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jf.calendar.skywhooping.R

/** A centred dialog: title, message, 取消 and a confirm button that calls the confirm listener, then closes. */
open class ConfirmDialog(
    activity: Activity,
    private val title: String,
    private val message: String,
    private val confirmText: String = "确定",
    private val canCancel: Boolean = true
) : Dialog(activity, R.style.dialog_contact_style) {

    /**
     * It can be set before or after show(), because it is read only when confirm is pressed.
     */
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        // When canCancel is false, the back key and outside touches no longer close the dialog,
        // and the cancel button below is hidden, leaving confirm as the only way out.
        setCancelable(canCancel)
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_content).text = message
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.visibility = if (canCancel) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        confirm.text = confirmText
        confirm.setOnClickListener {
            // The dialog is dismissed before the listener runs, so anything the listener opens
            // appears with this dialog already closing.
            dismiss()
            onConfirm?.invoke()
        }
    }
}

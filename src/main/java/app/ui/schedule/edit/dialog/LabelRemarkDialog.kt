/*
 * A bottom dialog with one text field. Confirm trims the text and rejects it with a toast when it
 * is empty. Otherwise it passes the label to the listener, clears the field and closes. Cancel
 * only closes.
 */
package app.ui.schedule.edit.dialog

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.dialog.BaseBottomDialog
import com.common.core.ToastHelper
import com.jf.calendar.skywhooping.R

/** Type a label and confirm it. */
class LabelRemarkDialog(activity: FragmentActivity) : BaseBottomDialog(activity) {

    /**
     * Optional. When it is unset, confirm still clears the field and closes, but the label goes
     * nowhere.
     */
    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    override fun getLayoutId() = R.layout.dialog_label_remark

    override fun initView() {
        // This lookup runs from onCreate after the layout is set, so the field exists here.
        val input = findViewById<EditText>(R.id.et_label_input)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val label = input.text.toString().trim()
            if (label.isEmpty()) {
                ToastHelper.show("请输入标签")
                return@setOnClickListener
            }
            onConfirmListener?.onConfirm(label)
            // The field is cleared so it starts empty if this same dialog is shown again.
            input.setText("")
            dismiss()
        }
    }

    interface OnConfirmListener {
        fun onConfirm(remark: String)
    }
}

/*
 * Bottom sheet for editing a schedule's remark and an optional label. initView calls
 * setupListeners, which first fills the fields through updateData from the constructor values and
 * then wires the buttons. The isLabelOn switch decides whether the label field is shown, checked
 * and returned. A preset list from LabelRepository or a LabelRemarkDialog can fill that field. On
 * confirm, the trimmed remark and label go to OnConfirmListener and the dialog closes.
 */
package app.ui.schedule.edit.dialog

import android.animation.AnimatorSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.example.calendar.module.adapter.LabelAdapter
import com.example.calendar.module.bean.LabelBean
import com.jf.calendar.skywhooping.R

import app.base.dialog.BaseBottomDialog
import app.ui.schedule.edit.dialog.LabelRepository
import com.common.core.ToastHelper

class LabelDialog(
    val activity: FragmentActivity,
    var remark: String?,
    var labelContent: String?
) : BaseBottomDialog(activity) {
    /**
     * Set by the toggle, by updateData when labelContent is non-empty, and by tapping a preset
     * label. It drives the switch icon and what onConfirmClick reports.
     */
    var isLabelOn = false//是否选择了标签
    /**
     * updateData replaces this with LabelRepository.getLabelList(). The item click handler indexes
     * it by adapter position, so it must stay the list given to the adapter.
     */
    var labelList: List<LabelBean>? = ArrayList()//标签集合

    override fun getLayoutId(): Int {
        return R.layout.dialog_label
    }

    override fun initView() {
        setupListeners()
    }

    private var onConfirmListener: OnConfirmListener? = null//确认按钮监听

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    //改变标签状态按钮事件
    fun onLabelToggleClick(view: View) {
        // Switching off clears the label text, so switching back on starts with an empty field.
        isLabelOn = !isLabelOn
        if (isLabelOn) {
            findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_label_switch_on)
            findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_label_switch_off)
            findViewById<TextView>(R.id.et_label_content).setText("")
            findViewById<LinearLayout>(R.id.ly_label).visibility = View.GONE
        }
    }

    fun onCancelClick(view: View) {
        this.dismiss()
    }

    fun onConfirmClick(view: View) {
        // With the switch on, a blank label such as "   " trims to "". It then shows a toast and
        // returns without calling the listener or dismissing.
        if (isLabelOn) {
            val labelContent = findViewById<TextView>(R.id.et_label_content).text.toString().trim()
            if (labelContent.isEmpty()) {
                ToastHelper.show("标签不能为空")
                return
            }
        }

        // The remark may be empty. The label is read again and trimmed here, or sent as "" while
        // the switch is off.
        onConfirmListener?.onConfirm(
            findViewById<EditText>(R.id.et_remark).text.toString().trim(),
            if (isLabelOn) {
                findViewById<TextView>(R.id.et_label_content).text.toString().trim()
            } else ""
        )
        this.dismiss()
    }

    var remarkDialog: LabelRemarkDialog? = null

    /**
     * The LabelRemarkDialog is created once and reused, but its confirm listener is set again on
     * each call. Text it returns is copied into the label field only while the switch is on;
     * otherwise it is dropped.
     */
    fun showRemarkDialog(view: View) {
        if (remarkDialog == null) {
            remarkDialog = LabelRemarkDialog(activity)
        }

        remarkDialog?.setOnConfirmListener(object : LabelRemarkDialog.OnConfirmListener {
            override fun onConfirm(remark: String) {
                if (isLabelOn) {
                    findViewById<ImageView>(R.id.iv_colse_label).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.et_label_content).setText(remark)
                }
            }
        })
        remarkDialog?.show()
    }

    fun clearLabelText(view: View) {
        findViewById<TextView>(R.id.et_label_content).setText("")
    }

    fun noOpClick(view: View) {
    }

    interface OnConfirmListener {
        fun onConfirm(remark: String, label: String)
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    var labelAdapter: LabelAdapter? = null

    /**
     * The values are stored first so that a call made before the views exist keeps them. In that
     * case the ly_top_title check returns early, and setupListeners applies the stored values
     * later.
     */
    fun updateData(remark: String?, labelContent: String?) {
        this.remark = remark
        this.labelContent = labelContent

        if (findViewById<LinearLayout>(R.id.ly_top_title) == null) {
            return
        }
        // A null or empty remark or label leaves the current text and switch state as they are.
        if (!remark.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_remark).setText(remark)
        }

        if (!labelContent.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_label_switch_on)
            isLabelOn = true
            findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.et_label_content).setText(labelContent)
        }

        // Each call builds a new LabelAdapter. Tapping a preset switches the label on and copies
        // that entry's labelContent. A null or empty list hides the ly_top_title row instead.
        labelList = LabelRepository.getLabelList()
        val labels = labelList
        if (labels != null && labels.size > 0) {
            labelAdapter = LabelAdapter(activity)
            findViewById<RecyclerView>(R.id.ry_label)?.adapter = labelAdapter
            labelAdapter!!.setList(labels)
            labelAdapter!!.setOnItemClickListener { _, _, position ->
                findViewById<ImageView>(R.id.iv_label).setImageResource(R.mipmap.ic_label_switch_on)
                findViewById<LinearLayout>(R.id.ly_label).visibility = View.VISIBLE
                isLabelOn = true
                findViewById<TextView>(R.id.et_label_content).setText(labelList!![position].labelContent)
            }
        } else {
            findViewById<LinearLayout>(R.id.ly_top_title).visibility = View.GONE
        }

    }

    fun setupListeners() {
        setCancelable(true)
        updateData(remark,labelContent)
        findViewById<TextView>(R.id.tv_label).setOnClickListener { onLabelToggleClick(it) }
        // replaced below by the listener that opens the remark dialog
        findViewById<TextView>(R.id.et_label_content).setOnClickListener { noOpClick(it) }
        findViewById<ImageView>(R.id.iv_colse_label).setOnClickListener { clearLabelText(it) }
        // This second listener on et_label_content replaces the no-op one, so tapping the field
        // opens the remark dialog.
        findViewById<TextView>(R.id.et_label_content).setOnClickListener { showRemarkDialog(it) }
        findViewById<TextView>(R.id.tv_canlel).setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { onConfirmClick(it) }
    }
}

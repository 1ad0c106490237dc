/*
 * Bottom sheet that asks the user to confirm a deletion. Cancel only dismisses it, while delete
 * notifies the registered OnDeleteListener and then dismisses it.
 */
package app.ui.schedule.edit.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.TextView

import com.jf.calendar.skywhooping.R

import app.base.dialog.BaseBottomDialog

/**
 * 删除弹窗
 *
 */
class DeleteDialog(activity: Activity) : BaseBottomDialog(activity) {
    private var deleteListener: OnDeleteListener? = null//删除点击事件

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { onDeleteClick(it) }
    }

    fun setOnDeleteClickListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete
    }

    fun onCancelClick(view: View) {
        this.dismiss()
    }

    /**
     * The listener runs before dismiss. With no listener set, the delete button acts the same as
     * cancel.
     */
    fun onDeleteClick(view: View) {
        deleteListener?.delete()
        this.dismiss()
    }

    interface OnDeleteListener {
        fun delete()
    }

    /**
     * This dialog hands BaseBottomDialog null show and exit animators and a dim amount of 0.8.
     */
    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

}

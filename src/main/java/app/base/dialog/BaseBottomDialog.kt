/*
 * A template for the app's bottom-sheet dialogs. onCreate sets the subclass layout, then pins the
 * window to the bottom at full width with the subclass dim amount, and only then calls initView,
 * so findViewById works inside initView. show and dismiss wrap the platform calls with the
 * optional animators.
 */
package app.base.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.jf.calendar.skywhooping.R

/** The app's bottom dialog: full width at the bottom, dimmed behind, with optional show and exit animators. */
abstract class BaseBottomDialog(activity: Activity) : Dialog(activity, R.style.BottomDialog) {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun getShowAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getDimAmount(): Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setDimAmount(getDimAmount())
        }
        initView()
    }

    override fun show() {
        super.show()
        // The animator starts after super.show(), because that call runs onCreate the first time,
        // so the animated views exist by then.
        getShowAnimator()?.start()
    }

    override fun dismiss() {
        val exit = getExitAnimator()
        if (exit == null) {
            super.dismiss()
            return
        }
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The call is qualified as super@BaseBottomDialog so it reaches Dialog.dismiss
                // directly, and the overridden dismiss is not entered a second time.
                super@BaseBottomDialog.dismiss()
            }
        })
        exit.start()
    }
}

/*
 * Every helper ends in one of two ImmersionBar calls: setTitleBar, which pads a title view by the
 * status bar height, or a transparent status bar with a chosen icon colour. The many one-line
 * names are pure aliases, so a change to fitStatusBar or setLightStatusBar reaches every screen
 * using any of them.
 */
package common.utils.ApiResponse

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Status bar and title-bar inset helpers; the other names are the ones some screens call them by. */
object UiUtils {

    /** Pads the title view by the status bar's height. */
    fun fitStatusBar(activity: Activity, titleView: View) = ImmersionBar.setTitleBar(activity, titleView)

    fun fitTitleBar(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun setTitlePadding(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun bindTopLayout(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun setStatusBar(activity: Activity, dark: Boolean) = setLightStatusBar(activity, dark)

    fun setupTopLayout(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun applyInsets(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun adaptLayout(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    /**
     * Always dark icons, like setStatusBarTransparent below.
     */
    fun applyStyle(activity: Activity) = setLightStatusBar(activity, true)

    fun applyTopInset(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    fun setTopBar(activity: Activity, titleView: View) = fitStatusBar(activity, titleView)

    /** Transparent status bar with dark (true) or light icons. */
    fun setLightStatusBar(activity: Activity, dark: Boolean) =
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(dark).init()

    /**
     * dark true gives dark icons on a transparent bar, exactly as setLightStatusBar does.
     */
    fun setStatusBarDark(activity: Activity, dark: Boolean) = setLightStatusBar(activity, dark)

    fun setStatusBarTransparent(activity: Activity) = setLightStatusBar(activity, true)
}

/*
 * Gathers small helpers for screens: login checks and the login flow forwarded to LoginHelper, a
 * native ad shown into a container, and formatting for display.
 */
package app.helper.util

import android.app.Activity
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.account.core.LoginHelper
import stub.ad.AdStandIn

object AppUtils {

    /** Runs the block while the screen is still live. */
    fun runSafely(activity: Activity, block: () -> Unit) {
        // Both checks are needed. isFinishing catches a screen on its way out, and isDestroyed
        // catches one already gone.
        if (!activity.isFinishing && !activity.isDestroyed) {
            block()
        }
    }

    fun isLogin(): Boolean = LoginHelper.isLogin()

    fun isTokenInvalid(code: Int, message: String?) = LoginHelper.isTokenExpired(code, message)

    /** Opens the login screen; onSuccess runs once logged in. */
    fun toLogin(activity: FragmentActivity, onSuccess: () -> Unit) = LoginHelper.login(activity, object : LoginHelper.OnLoginListener {
        override fun onLoginSuccess() = onSuccess()
    })

    /**
     * Uses Double.toString, so 12.5 shows as 12.5 and 10.0 as 10.0, with no fixed number of
     * decimals.
     */
    fun formatAmount(amount: Double): String = amount.toString()

    /** 13812345678 -> 138****5678; anything else as it is. */
    fun formatPhone(phone: String?): String {
        // Null becomes an empty string, and any length other than 11 is returned unmasked. For
        // example, 12345 stays 12345.
        if (phone == null || phone.length != 11) return phone ?: ""
        // Keeps the first three characters and, through substring(7), the last four at positions 7
        // to 10.
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    fun showNativeAd(activity: Activity, container: FrameLayout) = AdStandIn.showIn(activity, container)
}

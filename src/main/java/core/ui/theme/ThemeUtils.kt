/*
 * Companion functions return the selected tab text colour, resolved from R.color.select for the
 * activity, and a fixed mipmap resource id.
 */
package core.ui.theme

import android.app.Activity
import androidx.core.content.ContextCompat
import com.jf.calendar.skywhooping.R

/** The tab bar's selected look. */
class ThemeUtils {

    companion object {
        fun getSelectedTextColor(activity: Activity): Int = ContextCompat.getColor(activity, R.color.select)

        /** The selected icon of the first tab. */
        fun getSelectedTabIcon(activity: Activity): Int = R.mipmap.iv_one_select
    }
}

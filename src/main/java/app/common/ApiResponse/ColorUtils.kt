/*
 * Resolves the theme_color resource to a colour int through ContextCompat, using the given
 * context.
 */
package app.common.ApiResponse

import android.content.Context
import androidx.core.content.ContextCompat
import com.jf.calendar.skywhooping.R

object ColorUtils {

    /** The app's theme colour. */
    fun getThemeColor(context: Context): Int = ContextCompat.getColor(context, R.color.theme_color)
}

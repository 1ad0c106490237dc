/*
 * Starts WebActivity with a URL read from the store under the given key and the given title.
 */
package app.web.page.agreement

import android.app.Activity
import android.content.Intent
import com.androidx.utilcode.CoreMmkvUtils

object WebLinks {

    /** Opens the page whose URL is stored under key (the agreement URLs) in the in-app web screen. */
    fun open(activity: Activity, key: String, title: String, flag: Int = 0) {
        // A key with nothing stored sends an empty url, since getString defaults to an empty
        // string.
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("url", CoreMmkvUtils.getString(key))
                .putExtra("title", title)
        )
    }
}

/*
 * Opens AboutActivity through its full Robolectric lifecycle and checks the page title and the
 * version label. The label must read V1.0.0, the same version the feedback test expects the app to
 * send as 1.0.0.
 */
package com.app.ui.activity

import android.widget.TextView
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsTitleAndVersion() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("关于我们", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("V1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
    }
}

/*
 * Exercises MainActivity's five bottom tabs. Each click must leave exactly one visible fragment,
 * of the tab's type, colour its label with R.color.select and give its icon a resource drawable.
 * Fragments are reused rather than rebuilt, so clicking the current tab twice keeps the same
 * instance. Back needs two presses, the first only showing a toast. After recreate, the restored
 * fragments must still not show two tabs at once.
 */
package com.talvato.fksjkgsg

import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bramerel.app.ui.home.HomeFragment
import com.daltavo.app.bill.StatisticsFragment
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.calkealfeg.CalendarFragment
import com.talvato.fksjkgsg.solat.SolatListFragment
import com.talvato.fksjkgsg.timepicker.TabTwoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.ServerTest

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    @Test
    fun tabsSwitchFragmentsAndBackTwiceCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs the posted fragment work before tab one is checked as the starting
        // selection.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertTrue(main.oneFragment!!.isVisible)

        // Each entry pairs a tab's layout, label and icon ids with the fragment type that must
        // show. The list ends on tab one so that going back to the starting tab is checked too.
        val tabs = listOf(
            Triple(R.id.ll_two, R.id.tv_two, R.id.iv_two) to TabTwoFragment::class.java,
            Triple(R.id.ll_three, R.id.tv_three, R.id.iv_three) to StatisticsFragment::class.java,
            Triple(R.id.ll_four, R.id.tv_four, R.id.iv_four) to CalendarFragment::class.java,
            Triple(R.id.ll_five, R.id.tv_five, R.id.iv_five) to SolatListFragment::class.java,
            Triple(R.id.ll_one, R.id.tv_one, R.id.iv_one) to HomeFragment::class.java
        )
        val selected = ContextCompat.getColor(main, R.color.select)
        for ((views, type) in tabs) {
            main.findViewById<LinearLayout>(views.first).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val shown = main.supportFragmentManager.fragments.filter { it.isVisible }
            assertEquals(listOf(type), shown.map { it.javaClass })
            assertEquals(selected, main.findViewById<TextView>(views.second).currentTextColor)
            // The icon's drawable must record the resource id it was created from.
            assertTrue(shadowOf(main.findViewById<ImageView>(views.third).drawable).createdFromResId != 0)
        }
        val statistics = main.threeFragment
        main.findViewById<LinearLayout>(R.id.ll_three).performClick()
        main.findViewById<LinearLayout>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(statistics, main.threeFragment)
        // Fragments whose class name starts with com.gyf.immersionbar are left out of the count.
        // What remains must be exactly five, one per tab, after all the clicks above.
        assertEquals(5, main.supportFragmentManager.fragments.count { !it.javaClass.name.startsWith("com.gyf.immersionbar") })

        // The first press only shows the toast and keeps the activity; the second, right after it,
        // finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aRecreatedMainScreenShowsOneTabAtATime() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recreating brings back the fragments the manager saved. Switching to tab two must still
        // hide the restored tab three and every other restored fragment.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.get()
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(TabTwoFragment::class.java), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
    }
}

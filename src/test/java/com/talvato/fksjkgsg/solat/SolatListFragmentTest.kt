/*
 * Tests SolatListFragment and JieqiDetailActivity against the test server. The list fills with 24
 * terms starting at 小寒, and their dates agree with the lunar library. A second open must reuse the
 * stored key instead of calling key/account again. Tapping a row and confirming its dialog marks
 * just that row and starts the detail screen with its jieqiid. The detail screen shows the same
 * name and date plus the fetched text, and a wrong stored key leaves the list empty.
 */
package com.talvato.fksjkgsg.solat

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.jf.calendar.skywhooping.R
import com.nlf.calendar.Solar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.ServerTest
import testutil.host

@RunWith(RobolectricTestRunner::class)
class SolatListFragmentTest : ServerTest() {

    private fun list(view: View) = view.findViewById<RecyclerView>(R.id.recycler_cloud)

    @Test
    fun listsTheTermsWithAFetchedOrStoredKey() {
        val view = SolatListFragment().also { host(it) }.requireView()
        waitUntil { list(view).adapter!!.itemCount == 24 }
        assertTrue(CoreMmkvUtils.getString("key_jisu") in server.listKeys)
        val terms = (list(view).adapter as SolatAdapter).data
        assertEquals("小寒", terms[0].name)
        // The 冬至 entry's date is written as year-month-day with dashes. The lunar library must
        // name that same day 冬至.
        val dongZhi = terms.first { it.name == "冬至" }.date!!.split("-").map { it.toInt() }
        assertEquals("冬至", Solar.fromYmd(dongZhi[0], dongZhi[1], dongZhi[2]).lunar.jieQi)

        // Clearing the recorded calls makes the check below concern the second fragment only.
        server.calls.clear()
        val again = SolatListFragment().also { host(it) }.requireView()
        waitUntil { list(again).adapter!!.itemCount == 24 }
        assertFalse(server.calls.contains("key/account"))
    }

    @Test
    fun aPickedTermIsMarkedAndOpensItsDetail() {
        val fragment = SolatListFragment().also { host(it) }
        val view = fragment.requireView()
        waitUntil { list(view).adapter!!.itemCount == 24 }
        // Idling lays out the rows so that position 3 has a holder.
        shadowOf(Looper.getMainLooper()).idle()
        list(view).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val terms = (list(view).adapter as SolatAdapter).data
        // After confirming, exactly one row, index 3, has its selector flag set.
        assertEquals(listOf(3), terms.indices.filter { terms[it].selector })

        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(terms[3].jieqiid, intent.getIntExtra("jieqiid", 0))
        val detail = Robolectric.buildActivity(JieqiDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.tv_jieqi_name).text.isNotEmpty() }
        assertEquals(terms[3].name, detail.findViewById<TextView>(R.id.tv_jieqi_name).text.toString())
        assertEquals(terms[3].date, detail.findViewById<TextView>(R.id.tv_jieqi_date).text.toString())
        assertEquals("降雨开始，雨量渐增。", detail.findViewById<TextView>(R.id.tv_jieqi_content).text.toString())
    }

    @Test
    fun anAnswerOtherThanOkLeavesTheList() {
        CoreMmkvUtils.set("key_jisu", "wrong")
        val view = SolatListFragment().also { host(it) }.requireView()
        waitUntil { server.calls.contains("jisu/jieqi") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, list(view).adapter!!.itemCount)
    }
}

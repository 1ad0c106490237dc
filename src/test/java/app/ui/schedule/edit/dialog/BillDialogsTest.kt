/*
 * Drives LabelDialog and DeleteDialog on a plain Robolectric activity by clicking their views. It
 * then checks the toasts, whether the dialog is still showing, and what each dialog passes to its
 * listener. The label test saves two labels through LabelRepository beforehand, so the dialog has
 * saved labels to list.
 */
package app.ui.schedule.edit.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillDialogsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun labelDialogChecksTheLabelAndOffersSavedOnes() {
        LabelRepository.addLabel("出差")
        LabelRepository.addLabel("聚餐")
        var confirmed: Pair<String, String>? = null
        val dialog = LabelDialog(activity, "", "")
        dialog.setOnConfirmListener(object : LabelDialog.OnConfirmListener {
            override fun onConfirm(remark: String, label: String) {
                confirmed = remark to label
            }
        })
        dialog.show()
        // Clicking tv_label and then confirming while the label field is still empty must keep the
        // dialog open and show the empty-label toast.
        dialog.findViewById<View>(R.id.tv_label).performClick()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        val labels = dialog.findViewById<RecyclerView>(R.id.ry_label)
        // Idling the main looper runs the pending work, so the list is laid out before its items
        // are counted and a view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, labels.adapter!!.itemCount)
        // Position 1 holds 出差 even though it was added first, so saved labels are listed newest
        // first. Clicking an item copies its text into et_label_content.
        labels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("出差", dialog.findViewById<TextView>(R.id.et_label_content).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // The remark stays the empty string the dialog was built with, and a confirm with a label
        // closes the dialog.
        assertEquals("" to "出差", confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deleteDialogCallsItsListenerOnlyOnDelete() {
        var deleted = 0
        val dialog = DeleteDialog(activity)
        dialog.setOnDeleteClickListener(object : DeleteDialog.OnDeleteListener {
            override fun delete() {
                deleted++
            }
        })
        dialog.show()
        // Cancel closes the dialog without calling delete. Delete closes it and calls delete
        // exactly once, so the counter reads 0 and then 1.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, deleted)
        dialog.show()
        dialog.findViewById<View>(R.id.tv_delete).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, deleted)
    }
}

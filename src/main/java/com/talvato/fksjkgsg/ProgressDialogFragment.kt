/*
 * Shows a dialog with a text message. showWithMessage stores the message resource id and
 * cancelability before showing, and onViewCreated puts that text into tvMessage, falling back to
 * R.string.loading when no id was set.
 */
package com.talvato.fksjkgsg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.jf.calendar.skywhooping.R

class ProgressDialogFragment : DialogFragment() {

    /**
     * Kept in a plain field rather than in arguments, so a fragment recreated by the system has
     * null here and shows the loading text.
     */
    var messageResId: Int? = null

    fun showWithMessage(fragmentManager: FragmentManager, @StringRes messageResId: Int, cancelable: Boolean) {
        this.messageResId = messageResId
        isCancelable = cancelable
        // show commits a fragment transaction, which can throw, for example after the host's state
        // is saved; the catch only prints the trace so the caller continues.
        try {
            show(fragmentManager, "progressDialogFragment")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_progress_dialog, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMessage).text = getString(messageResId ?: R.string.loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }
}

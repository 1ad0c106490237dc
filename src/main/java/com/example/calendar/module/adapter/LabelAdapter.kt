/*
 * Binds each LabelBean to the item_label layout by writing its labelContent into tv_label_name. A
 * null content leaves the chip's text empty.
 */
package com.example.calendar.module.adapter

import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.calendar.module.bean.LabelBean
import com.jf.calendar.skywhooping.R

/** The saved labels, one chip each. */
class LabelAdapter(activity: FragmentActivity) : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.item_label) {

    override fun convert(holder: BaseViewHolder, item: LabelBean) {
        holder.setText(R.id.tv_label_name, item.labelContent)
    }
}

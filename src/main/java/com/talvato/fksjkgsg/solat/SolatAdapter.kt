/*
 * Binds each JieqiItem's name and date into item_solat and tints the row background when selector
 * is true, white otherwise. The adapter only reads selector, so code that changes it must refresh
 * the rows.
 */
package com.talvato.fksjkgsg.solat

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import com.zifuai.model.JieqiItem

/** The solar terms: name and date; the picked one is marked. */
class SolatAdapter : BaseQuickAdapter<JieqiItem, BaseViewHolder>(R.layout.item_solat) {

    override fun convert(holder: BaseViewHolder, item: JieqiItem) {
        holder.setText(R.id.tv_solat_name, item.name)
        holder.setText(R.id.tv_solat_date, item.date)
        holder.setBackgroundColor(R.id.ll_solat_item, if (item.selector) Color.parseColor("#FDE4DC") else Color.WHITE)
    }
}

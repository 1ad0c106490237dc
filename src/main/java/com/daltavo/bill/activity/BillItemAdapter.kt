/*
 * Draws the category grid, one tile per BillItem with its name and icon. A tile shows its selected
 * icon only when its name equals selectedName, which the entry screen sets before calling
 * notifyDataSetChanged.
 */
package com.daltavo.bill.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.daltavo.bill.activity.bean.BillItem
import com.jf.calendar.skywhooping.R

/** The category grid; the chosen category shows its chosen icon. */
class BillItemAdapter : BaseQuickAdapter<BillItem, BaseViewHolder>(R.layout.item_bill_item) {

    var selectedName: String? = null

    override fun convert(holder: BaseViewHolder, item: BillItem) {
        holder.setImageResource(R.id.iv_bill_icon, if (item.billName == selectedName) item.billIconSelect else item.billIcon)
        holder.setText(R.id.tv_bill_item_name, item.billName)
    }
}

/*
 * Binds each IconItem to a row of the icon picker, showing its image and showing or hiding a
 * selection marker based on its checked flag.
 */
package com.talvato.fksjkgsg.timepicker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import common.data.core.model.IconItem

class IconItemAdapter:BaseQuickAdapter<IconItem,BaseViewHolder>(R.layout.item_select_icon) {
    override fun convert(holder: BaseViewHolder, item: IconItem) {
        holder.setImageResource(R.id.iv_icon,item.imageRes)
        // Both branches set visibility because recycled rows would otherwise keep the previous
        // item's marker.
        if(item.isChecked){
            holder.setVisible(R.id.iv_select,true)
        }else{
            holder.setVisible(R.id.iv_select,false)
        }

    }
}

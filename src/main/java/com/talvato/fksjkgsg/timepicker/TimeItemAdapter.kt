/*
 * Renders each TimeItem as a row with its seconds label and a selected or unselected shape image.
 */
package com.talvato.fksjkgsg.timepicker

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import app.feature.auth.timer.TimeItem

class TimeItemAdapter:BaseQuickAdapter<TimeItem,BaseViewHolder>(R.layout.item_time_select) {
    override fun convert(holder: BaseViewHolder, item: TimeItem) {
       // A time of 10 is shown as "10s后".
       holder.setText(R.id.tv_time_width,item.time.toString()+"s后")
        // Both images are set explicitly because recycled rows would otherwise keep the last
        // item's state.
        if (item.isSelected){
            holder.setImageResource(R.id.iv_time_select,R.drawable.ic_shape_selected)
        }else{
            holder.setImageResource(R.id.iv_time_select,R.drawable.ic_shape_no_select)
        }

    }
}

/*
 * Shows a fixed list of five delay choices, pre-selects the one passed in by the caller, and
 * returns the tapped choice as the activity result. The caller's value arrives in the "time"
 * extra. timeItems is built once in initView and is shared by the adapter and the click listener.
 * A tap closes the screen at once with result code 102 and the chosen seconds in "selectTime".
 */
package com.talvato.fksjkgsg.timepicker

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.jf.calendar.skywhooping.R
import common.utils.ApiResponse.UiUtils
import app.feature.auth.timer.TimeItem

class TimeSelectActivity : BaseActivity2() {
    var adapter: TimeItemAdapter? = null
    lateinit var timeItems:ArrayList<TimeItem>

    override fun getLayoutId(): Int {
        return R.layout.activity_time
    }

    override fun initData() {

    }


    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this,findViewById<RelativeLayout>(R.id.rl_time_top))
        UiUtils.setLightStatusBar(this,true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Defaults to 0 when the extra is absent; any value other than 5, 10, 20, 30 or 40 leaves
        // every item unselected.
        var currentTime=intent.getIntExtra("time",0)
        timeItems=arrayListOf<TimeItem>(TimeItem(5,currentTime==5),
        TimeItem(10,currentTime==10),
            TimeItem(20,currentTime==20),
            TimeItem(30,currentTime==30),
            TimeItem(40,currentTime==40))

        // Item list is fixed; scrolling is disabled
        val mLayoutManager: LinearLayoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
       findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager=mLayoutManager
        adapter=TimeItemAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter=adapter
        adapter?.setNewData(timeItems)
        adapter?.setOnItemClickListener { baseQuickAdapter, view, position ->
                run {
                    for (item in timeItems){
                        item.isSelected=false
                    }
                    // The loop above cleared every flag, so this toggle always marks the tapped
                    // item as selected.
                    timeItems[position].isSelected=!timeItems[position].isSelected
                    adapter?.notifyDataSetChanged()

                    var intent=Intent()
                    intent.putExtra("selectTime",timeItems[position].time)
                    // Callers read the chosen seconds from "selectTime" when the result code is
                    // 102; for example, tapping the third row returns 20.
                    setResult(102,intent)
                    finish()
                }
            }
    }
}

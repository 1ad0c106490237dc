/*
 * Shows a static about screen: getLayoutId supplies the layout, initView styles the top bar with a
 * dark status bar and fills the title and version labels, and initData makes the back icon close
 * the screen.
 */
package com.app.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.jf.calendar.skywhooping.R
import common.util.ApiResponse.AppUtils
import common.utils.ApiResponse.UiUtils

/**
 * 关于我们页面
 */
class AboutActivity : BaseActivity2() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.setTopBar(this,findViewById<RelativeLayout>(R.id.rl_top))
        UiUtils.setStatusBarDark(this,true)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The label is the app's version name with a leading V, so a version name of 1.2.0 shows
        // as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getVersionName()}"
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}

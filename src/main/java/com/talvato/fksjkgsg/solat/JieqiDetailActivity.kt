/*
 * Shows one solar term's name, date and content, fetched once in initData. The request uses the
 * jieqiid extra (0 when absent) and the stored key_jisu value. A reply whose msg isn't "ok", or
 * that has no result, shows msg as a toast. Any exception, whether network or parsing, shows a
 * fixed connection toast instead.
 */
package com.talvato.fksjkgsg.solat

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.androidx.utilcode.CoreMmkvUtils
import com.common.core.ToastHelper
import com.jf.calendar.skywhooping.R
import com.network.core.ApiClient
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import common.utils.ApiResponse.UiUtils
import kotlinx.coroutines.launch

/** One solar term's detail from the list API (extra jieqiid). */
class JieqiDetailActivity : BaseActivity2() {

    override fun getLayoutId() = R.layout.activity_jieqi_detail

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "节气详情"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // lifecycleScope cancels the request when the activity is destroyed, so views are never
        // set after that.
        lifecycleScope.launch {
            try {
                val res = ApiClient(2).getService()
                    .getJieqiDetail(CoreMmkvUtils.getString("key_jisu"), intent.getIntExtra("jieqiid", 0))
                val detail = res.result
                // Both checks are needed: msg "ok" with a null result would otherwise reach
                // detail.name.
                if (res.msg != "ok" || detail == null) {
                    ToastHelper.show(res.msg)
                    return@launch
                }
                findViewById<TextView>(R.id.tv_jieqi_name).text = detail.name
                findViewById<TextView>(R.id.tv_jieqi_date).text = detail.date
                findViewById<TextView>(R.id.tv_jieqi_content).text = detail.content
            } catch (e: Exception) {
                ToastHelper.show("请检查网络是否连接!")
            }
        }
    }
}

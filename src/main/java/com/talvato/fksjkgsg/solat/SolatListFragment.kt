/*
 * Shows a list of jieqi items loaded from a network service, using a key value kept in local
 * storage, and opens a detail screen for a tapped item. Loading starts in initData through
 * loadJishu. If no key is stored, getKeyInfo fetches one, saves it and then calls getData.
 * Otherwise getData runs straight away. getData writes into the adapter, so the lateinit adapter
 * must be assigned in initView before any response arrives.
 */
package com.talvato.fksjkgsg.solat

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talvato.fksjkgsg.bdanfesgsg.BaseFragment
import com.jf.calendar.skywhooping.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.zifuai.model.JieqiItem
import com.network.core.ApiClient
import common.ui.core.showAdView
import common.ui.core.showSelectDialog
import common.utils.ApiResponse.UiUtils as TopLayoutHelper
import common.util.core.isEmptyText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.LogUtils

class SolatListFragment : BaseFragment() {
    private lateinit var adapter: SolatAdapter
    /**
     * Key value sent to getJieqiList; a null here is replaced by an empty string at that call.
     */
    private var jishu: String? = ""
    private var loadJob: Job? = null // 管理协程任务

    /**
     * Selection and navigation happen only inside the block passed to showSelectDialog, and
     * position indexes adapter.data directly.
     */
    private fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {


        showSelectDialog(requireActivity()) {
            // 更新选中状态
            adapter.apply {
                if (data != null && data.isNotEmpty()) {
                    for (i in 0 until data.size) {
                        data[i].selector = false
                    }
                    // Every selector is cleared first so only one item stays marked; for example,
                    // tapping position 2 of 5 leaves only data[2].selector true.
                    data[position].selector = true
                    notifyDataSetChanged()
                }
            }

            // 跳转详情页
            startActivity(
                Intent(requireActivity(), JieqiDetailActivity::class.java)
                    .putExtra("jieqiid", adapter.data[position].jieqiid)
            )
        }


    }

    private fun getKeyInfo() {
        // Once the callback delivers a value, it is saved under "key_jisu" so later loads read it
        // from storage instead of calling here again, and then the list is fetched.
        KeyInfro.getAcccount("tmrl", false,"hzjf888",object : AccountCallBack() {
            override fun jishuInfro(infro: String?) {
                jishu = infro ?: ""
                // 保存技术值并加载数据
                CoreMmkvUtils.set("key_jisu", infro)
                getData()
            }
        })

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {

        // Raised on every view build and consumed by onResume to decide whether the ad is shown.
        CoreMmkvUtils.set("isFirst4", true)

        TopLayoutHelper.setupTopLayout(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_cloud_top)
        )

        adapter = SolatAdapter()

        requireView().findViewById<RecyclerView>(R.id.recycler_cloud).apply {
            adapter = this@SolatListFragment.adapter
        }

        adapter.setOnItemClickListener(this::onItemClick)
        CoreMmkvUtils.set("is_solat", true)
    }

    private fun getData() {
        // 使用协程并添加异常处理
        loadJob = CoroutineScope(Dispatchers.Main).launch {

            try {
                val apiService = ApiClient(2).getService()
                val res = apiService.getJieqiList(jishu ?: "")

                // Only a msg of "ok" replaces the list; any other msg is logged, and exceptions
                // are swallowed, so in both cases the current items stay as they are.
                if (res.msg == "ok") {
                    adapter.setNewData(res.result.list as MutableList<JieqiItem>)
                } else {
                    LogUtils.e(res.msg)

                }
            } catch (e: Exception) {

            }
        }
    }

    private fun loadJishu() {
        // 本地没有保存的技术值时先获取
        jishu = CoreMmkvUtils.getString("key_jisu")
        // A missing or empty stored value falls back to requesting a fresh key before loading.
        if (isEmptyText(jishu)) {
            getKeyInfo()
        } else {
            getData()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_solat_list

    override fun initData() {
        // 此处只做数据加载逻辑
        loadJishu()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel() // 取消正在进行的协程任务
    }

    override fun onResume() {
        super.onResume()
        // initView sets this flag true each time the view is built, so the ad shows on the first
        // resume after that, and clearing it makes later resumes skip the ad.
        if (CoreMmkvUtils.getBoolean("isFirst4")){
            CoreMmkvUtils.set("isFirst4", false)
            val adContainer = requireView().findViewById<FrameLayout>(R.id.fy_solat_)
            requireActivity().showAdView(adContainer)
        }
    }
}

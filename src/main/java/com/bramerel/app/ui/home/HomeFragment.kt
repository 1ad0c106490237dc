/*
 * Sets up the home screen's click handling: three feature tiles each open
 * FunctionalDisplayActivity with their own HUOSHAN_TYPE value (22, 6 or 19), and two more entries
 * open the feedback and settings screens. Every listener goes through ClickUtils.clicksWithLimit,
 * and each startActivity is wrapped in runIfAlive on the host activity. isCameraToGallery is sent
 * as false, the same value FunctionalDisplayActivity later sends to GalleryActivity.
 */
package com.bramerel.app.ui.home

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.androidx.utilcode.CoreMmkvUtils
import com.talvato.fksjkgsg.bdanfesgsg.BaseFragment
import com.app.ui.activity.FeedbackActivity
import com.app.ui.activity.SettingsActivity
import com.jf.calendar.skywhooping.R
import common.permission.ext.runIfAlive
import common.utils.ApiResponse.ClickUtils
import common.utils.ApiResponse.UiUtils

class HomeFragment : BaseFragment() {

    override fun initView() {
        // FunctionalDisplayActivity writes the same flag to true when it opens.
        CoreMmkvUtils.set("showFunNa", true)
        // The id is the same one FunctionalDisplayActivity uses for its root, but in fragment_home
        // it is looked up as a RelativeLayout.
        UiUtils.fitStatusBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.ll_functional_display_all))

        ClickUtils.clicksWithLimit(requireView().findViewById<RelativeLayout>(R.id.home_camera_image_rxmh), object : ClickUtils.OnLimitClickListener {
            override fun onClick() {
                // 22, 6 and 19 are the only types FunctionalDisplayActivity customises; any other
                // value would show its layout defaults.
                openDisplay(22)
            }
        })

        ClickUtils.clicksWithLimit(requireView().findViewById<RelativeLayout>(R.id.rl_home_lzp), object : ClickUtils.OnLimitClickListener {
            override fun onClick() {
                openDisplay(6)
            }
        })

        ClickUtils.clicksWithLimit(requireView().findViewById<RelativeLayout>(R.id.home_btn_bbfx), object : ClickUtils.OnLimitClickListener {
            override fun onClick() {
                openDisplay(19)
            }
        })
        ClickUtils.clicksWithLimit(requireView().findViewById<LinearLayout>(R.id.ly_report), object : ClickUtils.OnLimitClickListener {
            override fun onClick() {
                // Every navigation from this fragment runs inside runIfAlive's block, so no
                // activity starts unless that block is invoked.
                requireActivity().runIfAlive {
                    startActivity(
                        Intent(
                            requireActivity(),
                            FeedbackActivity::class.java
                        ).putExtra("title", "投诉举报")
                    )
                }
            }
        })
        ClickUtils.clicksWithLimit(requireView().findViewById<ImageView>(R.id.iv_setting), object : ClickUtils.OnLimitClickListener {
            override fun onClick() {
                requireActivity().runIfAlive {
                    startActivity(Intent(requireActivity(), SettingsActivity::class.java))
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onStopHook() {
    }


    /**
     * Delegates directly to startDisplayActivity with the same type.
     */
    fun openDisplay(type: Int) {
        startDisplayActivity(type)
    }

    fun startDisplayActivity(type: Int){
        // requireActivity is called again inside the block, so it throws if the fragment has been
        // detached by the time the block runs.
        requireActivity().runIfAlive {
            startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).apply {
                putExtra("HUOSHAN_TYPE", type)
                putExtra("isCameraToGallery", false)
            })
        }

    }

    /**
     * Only defers to the base class; nothing is refreshed on resume.
     */
    override fun onResume() {
        super.onResume()


    }

    /**
     * Only defers to the base class; the click listeners are not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()


    }



}

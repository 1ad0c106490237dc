/*
 * Shows an intro screen for one feature, chosen by the integer extra HUOSHAN_TYPE, by filling a
 * title, a message and either a Lottie animation or a static image, then sends the user on to
 * GalleryActivity. Control runs from initView to the use button's requestStoragePermission, then
 * to openCamera, which starts the gallery with the same type once camera permission is granted and
 * closes this screen. onActivityResult is a second way into openCamera, taken when request 1001
 * returns with all-files access on Android 11 or later. The lifecycle overrides look up the same
 * Lottie view each time to pause, replay or cancel it.
 */
package com.bramerel.app.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.androidx.utilcode.CoreMmkvUtils
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.app.main.ui.gallery.GalleryActivity
import com.jf.calendar.skywhooping.R
import common.permission.ext.checkCameraPermission
import common.permission.ext.requestAppPermission
import common.utils.ApiResponse.ClickUtils
import common.utils.ApiResponse.UiUtils

class FunctionalDisplayActivity : BaseActivity2() {

    /**
     * Feature code read from the intent in initView and passed unchanged to GalleryActivity; it
     * stays 1 when the extra is absent.
     */
    private var displayType = 1


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001 is handled; below API 30, or without all-files access, the result
        // is ignored and the user stays on this screen.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openCamera()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        lottieView.cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        lottieView.pauseAnimation()
    }

    override fun onRestart() {
        super.onRestart()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // onRestart runs only after onStop, so a pause that is not followed by a stop leaves the
        // animation paused when the screen returns.
        lottieView.playAnimation()
    }


    fun requestStoragePermission() {
        // The grant callback leads into openCamera, so storage permission is asked for before
        // camera permission.
        requestAppPermission("huoshan_stroge", true, 0) {
            openCamera()
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen is created, not only on the first
        // visit.
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("showFunNa", true)
        val rootLayout = findViewById<LinearLayout>(R.id.ll_functional_display_all)
        UiUtils.fitStatusBar(this, rootLayout)

        intent?.let {
            // Any value other than 22, 6 or 19 (including the default 1 when the extra is missing)
            // matches no branch and leaves the layout's own texts and animation in place.
            displayType = it.getIntExtra("HUOSHAN_TYPE", 1)

            when (displayType) {

                22 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像特效"
                    findViewById<TextView>(R.id.functional_display_message).text = "多种风格特效，自拍更吸睛"
                    val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                    lottieView.setImageAssetsFolder("display_rxtx/images")
                    lottieView.setAnimation("display_rxtx/data.json")
                    lottieView.playAnimation()
                }
                6 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text = "智能抠图，发丝级细节处理"
                    val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
                    lottieView.setImageAssetsFolder("display_rxkt/images")
                    lottieView.setAnimation("display_rxkt/data.json")
                    lottieView.playAnimation()
                }
                19 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片评分"
                    findViewById<TextView>(R.id.functional_display_message).text = "AI智能打分，精确解析图片质量"
                    // Type 19 shows a static image instead of an animation: the image is made
                    // visible and the Lottie view hidden, though the lifecycle overrides still
                    // pause and replay that hidden view.
                    findViewById<ImageView>(R.id.iv_functional_display).setImageResource(R.mipmap.ic_display_tppf)
                    findViewById<ImageView>(R.id.iv_functional_display).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).visibility = View.GONE
                }
            }

            ClickUtils.clicksWithLimit(findViewById<ImageView>(R.id.functional_display_back), object : ClickUtils.OnLimitClickListener {
                override fun onClick() {
                    finish()
                }
            })
            // This button only requests storage permission; the move to the gallery happens later,
            // in openCamera.
            ClickUtils.clicksWithLimit(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickUtils.OnLimitClickListener {
                override fun onClick() {
                    requestStoragePermission()
                }
            })
        }
    }

    /**
     * The gallery is started only inside checkCameraPermission's callback, with displayType passed
     * on, and this activity is then finished so that Back skips the intro screen.
     */
    fun openCamera() {
        checkCameraPermission {
            startActivity(Intent(this, GalleryActivity::class.java).apply {
                putExtra("HUOSHAN_TYPE", displayType)
                putExtra("isCameraToGallery", false)
            })
            finish()
        }
    }


    override fun onLayoutReady() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_functional_display
    }

}

/*
 * Plays the frame animation held by the image's drawable inside a window pinned to the bottom,
 * full width and content height. The animation starts in onCreate and is stopped in onDestroy if
 * it is still running.
 */
package com.app.ui.activity

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jf.calendar.skywhooping.R

// 用途动画页
class UsageAnimActivity : AppCompatActivity() {
    private var usageAnimation: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_anim)

        // 设置窗口样式为底部宽版效果
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes are assigned back so the changed width and height take effect on the
        // window.
        window.attributes = params

        // 启动动画
        val usageIv = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast throws if the image's drawable is not an AnimationDrawable.
        usageAnimation = usageIv.drawable as AnimationDrawable
        usageAnimation?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 停止动画
        if (usageAnimation != null && usageAnimation!!.isRunning) {
            usageAnimation!!.stop()
        }
    }
}

/*
 * Shows the picked photo, then processes it. ImageTask prepares the file, its bytes go to
 * PictureApi as base64 with the HUOSHAN_TYPE extra, and a base64 reply is decoded and shown in
 * place of the original. A loading dialog stays up until the result arrives; any failure closes it
 * and shows WaitDialog.
 */
package com.bramerel.app.ui.home

import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import common.module.base.core.PictureApi
import common.module.base.core.ResultCallback
import common.module.base.core.dialog.LoadingDialog
import common.module.base.core.dialog.WaitDialog
import common.util.helper.Base64Codec
import common.util.helper.ImageUtils
import common.utils.ApiResponse.UiUtils
import image.upload.task.ImageTask
import image.upload.task.UploadCallback
import java.io.File

/** Portrait effects (HUOSHAN_TYPE 22): shows the picked photo (imageUri), then the processed one. */
class PhotoPreviewActivity : BaseActivity2() {

    /**
     * Kept in a field so that both the success path and failed() can close it.
     */
    private var loading: LoadingDialog? = null

    override fun getLayoutId() = R.layout.activity_photo_preview

    override fun initView(savedInstanceState: Bundle?) {
        UiUtils.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "人像特效"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val path = intent.getStringExtra("imageUri")
        val photo = findViewById<ImageView>(R.id.iv_preview)
        Glide.with(this).load(path).into(photo)
        loading = LoadingDialog(this).also { it.show() }
        val task = ImageTask.create(this, ImageUtils.toFile(path))
        task.type = 4
        task.upload(object : UploadCallback {
            override fun onStart() {}

            override fun onFileReady(file: File?) {
                // NO_WRAP keeps the base64 on one line, without the line breaks Base64.DEFAULT
                // inserts.
                val base64 = Base64.encodeToString(ImageUtils.readFileBytes(file?.absolutePath), Base64.NO_WRAP)
                // The type defaults to 22 when the extra is missing.
                PictureApi().request(intent.getIntExtra("HUOSHAN_TYPE", 22), base64, "", "", -1, "", object : ResultCallback {
                    // All UI work is posted with runOnUiThread, so the thread the callback arrives
                    // on does not matter.
                    override fun onSuccess(data: String?) = runOnUiThread {
                        // A screen that has already closed ignores the late result.
                        if (isDestroyed) return@runOnUiThread
                        loading?.dismiss()
                        // An IllegalArgumentException while decoding the reply is handled as a
                        // failure, and nothing new is shown.
                        val bytes = try { Base64Codec.decode(data) } catch (e: IllegalArgumentException) { return@runOnUiThread failed() }
                        Glide.with(this@PhotoPreviewActivity).load(ImageUtils.decodeBitmap(bytes)).into(photo)
                    }

                    override fun error() = runOnUiThread { failed() }
                })
            }

            override fun onError(error: Throwable?) = runOnUiThread { failed() }
        })
    }

    private fun failed() {
        // Returns early once the activity is destroyed, so no dialog is shown on a dead screen.
        if (isDestroyed) return
        loading?.dismiss()
        WaitDialog(this).show()
    }
}

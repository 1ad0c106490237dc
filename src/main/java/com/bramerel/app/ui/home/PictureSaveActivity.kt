/*
 * Shows a picture passed in through the intent, uploads it and displays what the server returns,
 * in one of two modes chosen by the "HUOSHAN_TYPE" extra. uploadImage hands the prepared file as
 * Base64 to PictureApi, and its callbacks switch to the UI thread, close the loading dialog and
 * pass the reply to applyResult. In type 19 the reply is JSON with scores shown in a panel, and
 * the save button only closes the screen. In other modes the reply is a Base64 image that replaces
 * the preview; saving writes it to storage and puts its path first in the "templates" list in
 * DataStore.
 */
package com.bramerel.app.ui.home

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.jf.calendar.skywhooping.R
import image.upload.task.ImageTask
import image.upload.task.UploadCallback
import common.module.base.core.PictureApi
import common.module.base.core.ResultCallback
import common.module.base.core.dialog.LoadingDialog
import common.module.base.core.dialog.WaitDialog
import common.permission.helper.PermissionHelper
import common.util.helper.Base64Codec
import common.util.helper.DataStore
import common.util.helper.ImageUtils
import com.common.core.ToastHelper
import common.utils.ApiResponse.UiUtils
import common.utils.ApiResponse.ClickUtils as ViewClickHelper
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class PictureSaveActivity : BaseActivity2() {
    /**
     * Set from the "imageUri" extra and used both as the upload source and as the first preview.
     */
    private var imageUri: String? = null
    /**
     * Set only by applyResult outside type 19; while it is null, saving shows the failure toast
     * instead of writing a file.
     */
    private var bitmap: Bitmap? = null
    /**
     * Defaults to 1 when the extra is absent, and is sent as the first argument of
     * PictureApi.request.
     */
    private var type = 1
    private fun applyResult(bodyString: String?) {
        // A reply can arrive after the screen has been destroyed, so no views are touched then.
        if (isDestroyed) return
        // In type 19 a null or empty body leaves the score panel hidden, and the loading dialog
        // has already been closed as a success.
        if (type == 19) {
            // 图片分析返回结果，解析评分
            if (bodyString != null && !bodyString.isEmpty()) {
                // A malformed body is reported as a failure.
                val resultJson = try { JSONObject(bodyString) } catch (e: JSONException) { return updateLoading(false) }
                findViewById<LinearLayout>(R.id.ly_pf).setVisibility(View.VISIBLE)
                // Each score falls back to 0.0 when its key is missing or not numeric, so
                // {"score_luma":7} shows "7.0" for luma and "0.0" for the other three.
                findViewById<TextView>(R.id.tv_score_detail).setText(
                    resultJson.optDouble("score_detail", 0.0).toString()
                )
                findViewById<TextView>(R.id.stv_core_aesthetics_v2).setText(
                    resultJson.optDouble("score_aesthetics_v2", 0.0).toString()
                )
                findViewById<TextView>(R.id.tv_score_luma).setText(
                    resultJson.optDouble("score_luma", 0.0).toString()
                )
                findViewById<TextView>(R.id.tv_score_face).setText(
                    resultJson.optDouble("score_face", 0.0).toString()
                )
            }
        } else {
            // 返回的图片数据，解码为位图后显示
            val bytes = try { Base64Codec.decode(bodyString) } catch (e: IllegalArgumentException) { return updateLoading(false) }
            // Kept in the field so the save button stores this result rather than the original
            // preview.
            bitmap = ImageUtils.decodeBitmap(bytes)
            Glide.with(this@PictureSaveActivity).load(bitmap).into(
                findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)
            )
        }
    }

    /**
     * Saves the file, asks the media scanner to index it, then records its path; any exception
     * shows "保存失败" and leaves the screen open.
     */
    private fun saveBitmapToGallery(bmp: Bitmap?) {
        try {
            if (bmp != null) {
                val filePath = ImageUtils.saveBitmap(bmp, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + filePath)
                    )
                )
                // The newest path goes to index 0 of an existing list, while an empty result is
                // replaced by a new list holding only this path.
                var templates =
                    DataStore.getInstance().getDataList<String>("templates")
                if (templates.size > 0) {
                    // A null path from saveBitmap throws here and ends up in the catch below.
                    templates.add(0, filePath!!)
                } else {
                    templates = ArrayList()
                    templates.add(filePath!!)
                }
                DataStore.getInstance()
                    .putDataList("templates", templates)
                ToastHelper.show("保存完成")
                // The screen closes only after the path has been stored.
                finish()
            } else {
                ToastHelper.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.show("保存失败")
        }
    }

    private fun uploadImage() {
        // The dialog opens before the upload, and each callback path closes it through
        // updateLoading.
        showLoadingDialog()
        val file = ImageUtils.toFile(imageUri)
        val task = ImageTask.create(this, file)
        task.type = 4
        task.upload(object : UploadCallback {
            override fun onStart() {}

            override fun onFileReady(file: File?) {
                val filePath = file?.absolutePath
                val picBytes = ImageUtils.readFileBytes(filePath)
                // NO_WRAP keeps the encoded data free of line breaks.
                val base64Data = Base64.encodeToString(
                    picBytes,
                    Base64.NO_WRAP
                )
                PictureApi().request(
                    type, base64Data, "", "", -1, "", object : ResultCallback {
                        override fun onSuccess(data: String?) {
                            // View work runs on the UI thread; the dialog closes first, so a
                            // decode failure inside applyResult then shows a WaitDialog.
                            runOnUiThread {
                                updateLoading(true)
                                applyResult(data)
                            }
                        }

                        override fun error() {
                            runOnUiThread { updateLoading(false) }
                        }
                    })
            }

            override fun onError(error: Throwable?) {
                runOnUiThread { updateLoading(false) }
            }
        })
    }

    /**
     * Dismisses the loading dialog; a failure also shows a WaitDialog. Nothing is done once the
     * screen is destroyed.
     */
    private fun updateLoading(success: Boolean) {
        if (isDestroyed) return
        if (!success) {
            // 上传失败提示
            val dialog = WaitDialog(this)
            dialog.show()
        }

        // Skips the dismiss when no dialog was ever created or it is already hidden.
        if (loadingDialog != null) {
            if (loadingDialog?.isShowing() == true) {
                loadingDialog?.dismiss()
            }
        }
    }

    private var loadingDialog: LoadingDialog? = null

    private fun showLoadingDialog() {
        // Reuses a single LoadingDialog, so repeated calls show the same dialog instead of
        // stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }

    }

    override fun getLayoutId(): Int
        = R.layout.dialog_picture_save

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val layout = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        UiUtils.adaptLayout(this@PictureSaveActivity, layout)
        // The extras must be read before uploadImage, which relies on type and imageUri.
        val intent = getIntent()
        if (intent != null) {
            type = intent.getIntExtra("HUOSHAN_TYPE", 1)
            imageUri = intent.getStringExtra("imageUri")
        }
        // The upload starts before the preview loads; the original image stays visible until a
        // reply replaces it.
        uploadImage()
        Glide.with(this@PictureSaveActivity).load(imageUri).into(
            findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)
        )
        if (type == 19) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_save).setText("完成")
        }
        val tvSave = findViewById<TextView>(R.id.tv_picture_lzpxf_save)
        ViewClickHelper.bind(tvSave, object : ViewClickHelper.OnClick {
            override fun onClick() {
                // The storage check guards both modes, but type 19 just finishes without saving
                // anything.
                PermissionHelper.checkStorage(this@PictureSaveActivity) {
                    if (type == 19) {
                        finish()
                    } else {
                        PermissionHelper.checkPermission(
                            this@PictureSaveActivity,
                            "huoshan_stroge3", true, 0
                        ) {
                            // Saves whatever bitmap the upload produced, which is null if no image
                            // reply arrived.
                            saveBitmapToGallery(bitmap)
                        }
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                this@PictureSaveActivity.onCloseClicked(v)
            }
        })
    }

    override fun initData() {
    }

    /**
     * Closing discards any result that has not been saved.
     */
    private fun onCloseClicked(view: View) {
        finish()
    }
}

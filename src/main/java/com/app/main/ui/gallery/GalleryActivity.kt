/*
 * Shows a four-column grid of device images read from MediaStore, led by a camera tile, and lets
 * the user pick one image whose path goes to a next screen chosen by the HUOSHAN_TYPE extra.
 * initData reads the extras, binds the adapter to the shared items list and loads images inside a
 * requestPermission callback. Tile clicks keep selectedItems, selectedPaths and the adapter's own
 * selection in step, and the confirm button calls openNextPage. The camera tile starts
 * CameraActivity for a result, and onActivityResult registers the photo, preselects position 1 and
 * reloads the grid after a delay.
 */
package com.app.main.ui.gallery

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.talvato.fksjkgsg.bdanfesgsg.BaseActivity2
import com.bramerel.app.ui.home.PhotoPreviewActivity
import com.bramerel.app.ui.home.PictureSaveActivity
import com.jf.calendar.skywhooping.R

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus

import com.helper.core.requestPermission
import com.helper.core.runAction
import com.helper.core.showInContainer
import common.utils.ApiResponse.ClickUtils
import com.common.core.ToastHelper
import common.utils.ApiResponse.UiUtils
import com.media.gallery.data.bean.GalleryBean

/**
 *  相册
 */
class GalleryActivity : BaseActivity2() {
    private val cameraRequestCode: Int = 1
    /**
     * Read from the isCameraToGallery extra; when true, an EventBus "111" post is sent on a camera
     * tap and after leaving for the next screen.
     */
    var cameraToGallery: Boolean = false
    /**
     * Replaced in initData. openNextPage routes 6 or 19 to PictureSaveActivity and 22 to
     * PhotoPreviewActivity; any other value does nothing even with a selection.
     */
    private var huoshanType = 1
    var adapter: GalleryAdapter? = null
        private set
    /**
     * The adapter gets this same list, so loadGalleryImages changes it in place and then notifies;
     * assigning a new list would leave the adapter on the old one.
     */
    private val items = mutableListOf<GalleryBean>()
    /**
     * Keyed by adapter position. Each new selection clears it first, so it holds at most one
     * entry.
     */
    val selectedItems: MutableMap<Int, Boolean> = mutableMapOf()
    val cachedPaths: MutableList<String> = mutableListOf()
    /**
     * Holds at most one path; openNextPage reads only index 0.
     */
    val selectedPaths: MutableList<String> = mutableListOf()
    override fun getLayoutId(): Int
        = R.layout.activity_huoshan

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this@GalleryActivity.finish()
        }
        // The confirm tap reaches openNextPage only through ClickUtils and then runAction.
        ClickUtils.setOnClick(
            findViewById<TextView>(R.id.tv_sure),
            object : ClickUtils.OnClick {
                override fun onClick() {
                    runAction(this@GalleryActivity) {
                        openNextPage()
                    }
                }
            })
        showInContainer(findViewById<FrameLayout>(R.id.fl_container))
    }


    /**
     * 获取相册列表
     */
    fun loadGalleryImages(mContext: Context): List<String>? {
        // Clearing first lets repeated loads, after a capture or a storage grant, rebuild the grid
        // without duplicates.
        items.clear()
        val imagePathList: MutableList<String> = ArrayList()
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI//外部存储
        val mContentResolver: ContentResolver = mContext.contentResolver
        // A null projection returns every column, but only DATA is read.
        val cursor: Cursor? = mContentResolver.query(mImageUri, null, null, null, null)

        // A null or empty cursor returns null, with only the camera tile left in the grid.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot, e.g. "/d/IMG.JPG" gives "JPG", then "jpg"
                // below; with no dot, lastIndexOf gives -1, so the whole path is tested and fails
                // the check.
                val endString = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                val type = endString.lowercase(Locale.getDefault())
                if (type.equals("jpg") || type.equals("png") || type.equals("jpeg") || type.equals("bmp")) {
                    val file = File(imagePath)
                    // Rows whose file no longer exists on disk are left out.
                    if (file.exists()) {
                        imagePathList.add(imagePath)
                    }
                }
            }
            cursor.close()
            // Flips cursor order, so rows A, B, C show as C, B, A after the camera tile.
            val paths = imagePathList.reversed()
            for (item in paths) {
                items.add(GalleryBean(item, 1))
            }
            //首位显示拍摄，再显示相册
            items.add(0, GalleryBean("", 4))
            adapter?.notifyDataSetChanged()
            // Returns the list in cursor order, not the reversed grid order; the calls in this
            // class ignore the result.
            return imagePathList
        }
        // A cursor with zero rows is still closed here.
        cursor?.close()
        items.add(GalleryBean("", 4))
        adapter?.notifyDataSetChanged()
        return null

    }

    override fun initData() {
        UiUtils.applyInsets(this, findViewById<RelativeLayout>(R.id.rl))
        UiUtils.applyStyle(this)
        huoshanType = intent.getIntExtra("HUOSHAN_TYPE", 1)
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        //网格布局
        val layoutManager = GridLayoutManager(this, 4)
        //垂直布局
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // With no item animator, notifyItemChanged redraws a tile without a change animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = GalleryAdapter(this, items, huoshanType)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Images load only inside this callback, so the grid stays empty until it runs.
        requestPermission(this, "huoshan_stroge1", true, 0) {
            loadGalleryImages(this)
        }
        // In the 4-column grid, position 2 spans 3 columns and all others span 1. Positions 0 and
        // 1 leave 2 free columns, so position 2 wraps and shares its row with position 3.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, position: Int,childCount: Int): Int {
                return if (position==1){
                    1
                }else if (position==2){
                    3
                }else{
                    1
                }
            }
        })
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this@GalleryActivity.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as GalleryBean
            when (view.id) {
                R.id.ll_pz -> {
                    if (cameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                    requestPermission(this, "huoshan_camera", false, 1) {
                        startCameraCapture()
                    }
                }

                R.id.iv_test -> {
                    // Tapping the selected tile clears all selection; tapping any other tile
                    // replaces it, so one image at most is ever selected.
                    if (selectedItems.containsKey(position)) {
                        selectedItems.clear()
                        this@GalleryActivity.adapter!!.clearSelection()
                        selectedPaths.clear()
                        adapter.notifyItemChanged(position)
                    } else {
                        selectedItems.clear()
                        this@GalleryActivity.adapter!!.clearSelection()
                        selectedPaths.clear()
                        selectedItems[position] = true
                        selectedPaths.add(item.url)

                        this@GalleryActivity.adapter!!.setSelected(position, true)

                        // A full refresh is used because the tile that lost its selection must
                        // also redraw, while deselecting only redraws the tapped tile.
                        adapter.notifyDataSetChanged()

                    }
                }


            }
        }
    }

    private fun openNextPage() {
        // With nothing selected, a toast is shown and the page stays open.
        if (selectedPaths.size > 0) {
            when (huoshanType) {
                6,19 -> {
                    val intent = Intent(this, PictureSaveActivity::class.java).apply {
                        putExtra("HUOSHAN_TYPE", huoshanType)
                        putExtra("imageUri", selectedPaths[0])
                    }
                    startActivity(intent)
                    // The page finishes right after starting the next screen, so going back skips
                    // the gallery.
                    finish()
                    if (cameraToGallery) {
                         EventBus.getDefault().post("111")
                    }
                }

                22 -> {
                    val intent = Intent(this, PhotoPreviewActivity::class.java).apply {
                        putExtra("HUOSHAN_TYPE", huoshanType)
                        putExtra("imageUri", selectedPaths[0])

                    }
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) {
                         EventBus.getDefault().post("111")
                    }
                }

            }
        } else {
            ToastHelper.show("未选择照片")
        }


    }

    private fun startCameraCapture() {
        val intent = Intent(this, CameraActivity::class.java)
        // Sets the isTake extra to true for CameraActivity.
        intent.putExtra("isTake", true)
        // cameraRequestCode (1) is the value checked in onActivityResult.
        startActivityForResult(intent, cameraRequestCode)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with a non-null imageUri extra goes on to register and select the
        // photo.
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            data?.let {
                val photoPath = data.getStringExtra("imageUri")
                if (photoPath != null) {
                    // On Android Q and later, two manufacturer checks skip the MediaStore insert;
                    // other devices insert a row with the path and a JPEG MIME type, and any
                    // exception from it is caught so the scan broadcast still runs.
                    if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    } else if (Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    } else {
                        try {
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.DATA, photoPath)
                            values.put(
                                MediaStore.Images.Media.MIME_TYPE,
                                "image/jpeg"
                            )
                            contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values
                            )
                        } catch (e: Exception) {

                        }

                    }

                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$photoPath")
                        )
                    )
                    // Reloads 1000 ms later, again through requestPermission, giving the new file
                    // time to appear in MediaStore.
                    Handler().postDelayed({
                        requestPermission(this, "huoshan_stroge1", true, 0) {
                            loadGalleryImages(this)
                        }
                    }, 1000)

                    // Position 1 is the first image slot after the camera tile at 0. The selection
                    // is set on the current list, and the delayed reload does not touch
                    // selectedItems or selectedPaths, so the captured path stays selected
                    // whichever image ends at position 1.
                    adapter!!.clearSelection()
                    selectedItems.clear()
                    cachedPaths.clear()
                    selectedPaths.clear()

                    //拍摄的图片默认选择
                    selectedItems.put(1, true)
                    selectedPaths.add(photoPath)
                    adapter!!.setSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                    adapter?.notifyItemChanged(1)

                }
            }
        }
        // Separate from the camera branch: a result for code 1001 on Android 11 and later reloads
        // the grid only once isExternalStorageManager reports access.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                loadGalleryImages(this)
            }
        }
    }



}

/*
 * Tests the picture tools flow on Robolectric with native graphics. Home cards open
 * FunctionalDisplayActivity with a HUOSHAN_TYPE. Its use-now button asks for the images permission
 * and then the camera permission before opening GalleryActivity. The gallery lists photos from
 * FakeMediaStore behind a camera tile, and CameraActivity hands a taken picture back. allow
 * answers a pending permission request the way the system would, and photo writes small real image
 * files. The last test checks that UsageAnimActivity's window sits at the bottom at full width
 * with its frame animation running.
 */
package com.bramerel.app.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.main.ui.gallery.CameraActivity
import com.app.main.ui.gallery.GalleryActivity
import com.app.ui.activity.FeedbackActivity
import com.app.ui.activity.SettingsActivity
import com.app.ui.activity.UsageAnimActivity
import com.jf.calendar.skywhooping.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testutil.FakeMediaStore
import testutil.host
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Answers the screen's last permission request as a user allowing it. */
    private fun allow(activity: Activity) {
        // Activity.requestPermissions appears as an activity started for a result, with the
        // permission names in the platform's REQUEST_PERMISSIONS_NAMES extra.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Granting on the shadow application makes later permission checks pass. The reply built
        // below then delivers an all-granted result for the same names back to the activity.
        shadowOf(app).grantPermissions(*names)
        shadowOf(activity).receiveResult(
            request.intent, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { PackageManager.PERMISSION_GRANTED })
        )
    }

    private fun photo(name: String): File {
        val file = File(app.cacheDir, name)
        // ImageIO calls the JPEG format jpeg, so a jpg suffix is mapped to it while png is used as
        // is; old.jpg is written with jpeg and new.png with png. ImageIO has no txt writer, so
        // note.txt is never an image file.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), name.substringAfterLast('.').replace("jpg", "jpeg"), file)
        return file
    }

    @Test
    fun homeCardsOpenTheToolsFeedbackAndSettings() {
        val activity = host(HomeFragment())
        // Each card is paired with the HUOSHAN_TYPE it must send, plus the title and message the
        // display screen shows for that type.
        val cards = listOf(
            Triple(R.id.home_camera_image_rxmh, 22, "人像特效" to "多种风格特效，自拍更吸睛"),
            Triple(R.id.rl_home_lzp, 6, "人像抠图" to "智能抠图，发丝级细节处理"),
            Triple(R.id.home_btn_bbfx, 19, "图片评分" to "AI智能打分，精确解析图片质量")
        )
        for ((card, type, texts) in cards) {
            activity.findViewById<View>(card).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(type, intent.getIntExtra("HUOSHAN_TYPE", 0))
            // The started intent is replayed into a real FunctionalDisplayActivity, so the texts
            // checked are the ones the screen derives from the type it received.
            val display = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent).setup().get()
            assertEquals(texts.first, display.findViewById<TextView>(R.id.functional_display_title).text.toString())
            assertEquals(texts.second, display.findViewById<TextView>(R.id.functional_display_message).text.toString())
            if (type == 19) assertEquals(View.VISIBLE, display.findViewById<View>(R.id.iv_functional_display).visibility)
        }
        activity.findViewById<View>(R.id.ly_report).performClick()
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals("投诉举报", report.getStringExtra("title"))
        activity.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun useNowAsksForStorageThenCameraThenOpensTheGallery() {
        val intent = Intent().putExtra("HUOSHAN_TYPE", 6)
        val display = Robolectric.buildActivity(FunctionalDisplayActivity::class.java, intent).setup().get()
        display.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        // The first request is for READ_MEDIA_IMAGES alone. The camera permission is asked only
        // once that is granted, and the gallery opens only after both, receiving the same type
        // while the display screen finishes.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(display).lastRequestedPermission.requestedPermissions.toList())
        allow(display)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(display).lastRequestedPermission.requestedPermissions.toList())
        allow(display)
        val gallery = shadowOf(display).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals(6, gallery.getIntExtra("HUOSHAN_TYPE", 0))
        assertTrue(display.isFinishing)
    }

    @Test
    fun galleryListsPhotosNewestFirstAndTakesOne() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val old = photo("old.jpg")
        val new = photo("new.png")
        val media = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // The provider returns four paths: old.jpg, a file that was never written, the text path,
        // and new.png.
        media.paths += listOf(old.path, File(app.cacheDir, "gone.jpg").path, photo("note.txt").path, new.path)

        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, Intent().putExtra("HUOSHAN_TYPE", 22)).setup().get()
        val tiles = (gallery.findViewById<RecyclerView>(R.id.rv).adapter as com.app.main.ui.gallery.GalleryAdapter).data
        // Only the two real pictures are listed, newest first, behind an empty-url item at
        // position 0. That item is the camera tile, as the click further down shows.
        assertEquals(listOf("", new.path, old.path), tiles.map { it.url })
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        // Idling lays out the list, so position 0 has a view holder whose ll_pz can be clicked.
        shadowOf(Looper.getMainLooper()).idle()
        val list = gallery.findViewById<RecyclerView>(R.id.rv)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_pz).performClick()
        val camera = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component!!.className)

        // the camera screen asks the system camera, which writes the photo where it is told
        val cameraScreen = Robolectric.buildActivity(CameraActivity::class.java, camera.intent).setup().get()
        // CameraActivity launches the system capture intent with an EXTRA_OUTPUT uri. As a camera
        // app would, the test writes a picture into the app's external Pictures directory under
        // that uri's last segment, then returns RESULT_OK.
        val capture = shadowOf(cameraScreen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        photo("shot.jpg").copyTo(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!))
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertEquals(Activity.RESULT_OK, shadowOf(cameraScreen).resultCode)
        // CameraActivity answers its caller with RESULT_OK and the taken picture in the imageUri
        // extra.
        val taken = shadowOf(cameraScreen).resultIntent.getStringExtra("imageUri")!!

        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", taken))
        // After two seconds of looper time, the taken picture sits right after the camera tile and
        // ahead of the earlier photos. It also counts as chosen, so confirm now opens
        // PhotoPreviewActivity with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("", taken, new.path, old.path), tiles.map { it.url })
        gallery.findViewById<View>(R.id.tv_sure).performClick()
        val next = shadowOf(gallery).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, next.component!!.className)
        assertEquals(taken, next.getStringExtra("imageUri"))
    }

    @Test
    fun aGalleryWithNoPhotosStillOffersTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        // With an empty FakeMediaStore the list still holds one item, the camera tile, and
        // clicking it still starts CameraActivity.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, Intent().putExtra("HUOSHAN_TYPE", 6)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = gallery.findViewById<RecyclerView>(R.id.rv)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_pz).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(gallery).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun usageAnimationRunsAtTheBottom() {
        val activity = Robolectric.buildActivity(UsageAnimActivity::class.java).setup().get()
        // The checks read the window's own attributes, which must carry BOTTOM gravity and
        // MATCH_PARENT width.
        val params = activity.window.attributes
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width)
        assertTrue((activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)
    }
}

/*
 * Tests PictureSaveActivity and PhotoPreviewActivity against the ServerTest server acting as the
 * image service. It covers scoring for type 19, processing for types 22 and 6, saving a result,
 * and the paths where the reply is not usable. Before each test, api.image.url is pointed at the
 * server, and the pair ak-1 and sk-1 is registered there and stored in CoreMmkvUtils. The images
 * permission is granted and a 40 by 40 picture is drawn to a file, so every test starts with a
 * reachable service, matching keys and a real image.
 */
package com.bramerel.app.ui.home

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.androidx.utilcode.CoreMmkvUtils
import com.jf.calendar.skywhooping.R
import common.util.helper.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import testutil.ServerTest
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureSaveActivityTest : ServerTest() {

    private lateinit var picture: File

    @Before
    fun keysAndPicture() {
        System.setProperty("api.image.url", server.url)
        server.imageKeys.add("ak-1:sk-1")
        CoreMmkvUtils.set("huoshan_ak", "ak-1")
        CoreMmkvUtils.set("huoshan_sk", "sk-1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // a white picture with a dark square in the middle
        val image = BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 40, 40)
        g.color = Color.DARK_GRAY
        // The square covers pixels 10 to 29 on each axis, so the centre pixel at (20, 20) is dark
        // gray. The preview test reads exactly that pixel.
        g.fillRect(10, 10, 20, 20)
        picture = File(RuntimeEnvironment.getApplication().cacheDir, "pic.png")
        ImageIO.write(image, "png", picture)
    }

    /**
     * The type picks the tool, and imageUri carries the picture's file path.
     */
    private fun open(type: Int) = Robolectric.buildActivity(
        PictureSaveActivity::class.java, Intent().putExtra("HUOSHAN_TYPE", type).putExtra("imageUri", picture.path)
    ).setup().get()

    /**
     * The fixed 360 by 640 dp screen gives the layout real sizes, so the test can check that the
     * face score ends above the save button.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun scoringShowsTheServersScores() {
        val activity = open(19)
        waitUntil { activity.findViewById<View>(R.id.ly_pf).visibility == View.VISIBLE }
        // The luma score must parse as a number between 50 and 90, and the detail score must be a
        // positive number.
        val luma = activity.findViewById<TextView>(R.id.tv_score_luma).text.toString().toDouble()
        assertTrue(luma in 50.0..90.0)
        assertTrue(activity.findViewById<TextView>(R.id.tv_score_detail).text.toString().toDouble() > 0)
        val face = IntArray(2).also { activity.findViewById<View>(R.id.tv_score_face).getLocationOnScreen(it) }
        val save = IntArray(2).also { activity.findViewById<View>(R.id.tv_picture_lzpxf_save).getLocationOnScreen(it) }
        // The face score's bottom edge, its top plus its height, must not go past the save
        // button's top, so the two do not overlap.
        assertTrue(face[1] + activity.findViewById<View>(R.id.tv_score_face).height <= save[1])
        // In scoring mode the save button reads 完成 and only finishes the screen.
        assertEquals("完成", activity.findViewById<TextView>(R.id.tv_picture_lzpxf_save).text.toString())
        activity.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun portraitEffectShowsTheProcessedPicture() {
        val activity = Robolectric.buildActivity(
            PhotoPreviewActivity::class.java, Intent().putExtra("HUOSHAN_TYPE", 22).putExtra("imageUri", picture.path)
        ).setup().get()
        // the middle of the picture is dark gray; the processed picture tints it brown
        val processedShown = {
            val shown = (activity.findViewById<ImageView>(R.id.iv_preview).drawable as? BitmapDrawable)?.bitmap
            val middle = shown?.getPixel(shown.width / 2, shown.height / 2) ?: 0
            android.graphics.Color.red(middle) > android.graphics.Color.blue(middle) + 10
        }
        // The wait ends once the server has seen image/process and the preview's centre pixel has
        // more than 10 more red than blue. The gray original cannot meet this, because its three
        // channels are equal.
        waitUntil { server.calls.contains("image/process") && processedShown() }
        // After a pause and another idle, the processed picture must still be the one shown, so
        // work still queued after the first match cannot replace it.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(processedShown())
    }

    @Test
    fun cutOutIsSavedAndRecorded() {
        // One earlier template is stored, so the test can see where the saved file goes: it lands
        // at index 0 and pushes the older path to index 1.
        DataStore.getInstance().putDataList("templates", arrayListOf("/older.png"))
        val activity = open(6)
        // Save is pressed only after the request has been made and the latest dialog is no longer
        // showing.
        waitUntil { server.calls.contains("image/process") && !ShadowDialog.getLatestDialog().isShowing }
        activity.findViewById<View>(R.id.tv_picture_lzpxf_save).performClick()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        val saved = DataStore.getInstance().getDataList<String>("templates")
        assertEquals("/older.png", saved[1])
        assertTrue(File(saved[0]).length() > 0)
    }

    @Test
    fun scoresThatAreNoJsonShowTheWaitDialog() {
        // The route answers image/process with a text body instead of JSON. The screen must then
        // fill the wait dialog's content and keep ly_pf hidden.
        server.route("image/process") { StubServer.Reply(200, "ok", "评分暂不可用") }
        val activity = open(19)
        waitUntil { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_dialog_content)?.text ?: "").isNotEmpty() }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ly_pf).visibility)
    }

    @Test
    fun closingBeforeTheAnswerArrivesLeavesNothingToShow() {
        val screen = Robolectric.buildActivity(
            PictureSaveActivity::class.java, Intent().putExtra("HUOSHAN_TYPE", 6).putExtra("imageUri", picture.path)
        ).setup()
        // The screen is destroyed right after setup, before any reply. The test lets the reply
        // arrive and idles the looper, and passes if handling it on the destroyed screen raises
        // nothing.
        screen.pause().stop().destroy()
        waitUntil { server.calls.contains("image/process") }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFailedRequestShowsTheWaitDialog() {
        // A secret key that differs from the one registered on the server makes the request fail.
        // The wait dialog gets content, no dialog with tvMessage is left showing, and the screen
        // stays open.
        CoreMmkvUtils.set("huoshan_sk", "wrong")
        val activity = open(6)
        waitUntil { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_dialog_content)?.text ?: "").isNotEmpty() }
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.tvMessage) != null && it.isShowing })
        assertTrue(!activity.isFinishing)
    }
}

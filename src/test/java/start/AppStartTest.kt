/*
 * Starts from the launch intent that the package manager resolves for the app, then agrees in the
 * dialog. It waits for the key/account call and five idle seconds, then builds MainActivity from
 * the intent the splash started. Each tab is clicked, given time to load, drawn from the window's
 * decor view into a bitmap and written as tab-N.png. The hashes of the written files must all
 * differ.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.jf.calendar.skywhooping.R
import com.jf.calendar.skywhooping.ui.splash.SplashActivity
import com.talvato.fksjkgsg.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testutil.ServerTest
import java.io.File
import java.time.Duration

/**
 * The start command (README): the app from the manifest's launcher activity, through the consent dialog and the
 * splash into the main screen, with the stub server up; a PNG of each tab goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : ServerTest() {

    @Test
    fun startsTheAppAndPhotographsEachTab() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // The launch intent must resolve to SplashActivity, which is then run with that same
        // intent.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        waitUntil { server.calls.contains("key/account") }
        // Five seconds of idle reaches the splash's hand-off, which the splash tests place between
        // 4.9 and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()

        val folder = File("target/screens").apply { mkdirs() }
        val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_five)
        // Each tab gets 20 rounds of 100 ms idle plus a 25 ms real sleep. That is 2 s of looper
        // time and at least half a second of wall time, so replies that take real time can arrive
        // and their posted work can run.
        val shots = tabs.mapIndexed { i, tab ->
            main.findViewById<LinearLayout>(tab).performClick()
            // let each tab load what it asks of the servers
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(25)
            }
            val root = main.window.decorView
            // In NATIVE graphics mode draw renders real pixels, at the decor view's size for the
            // configured 360x640 dp xhdpi screen.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(folder, "tab-${i + 1}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Each tab is identified by the hash of its file's bytes, so equal hashes would mean
            // two tabs drew the same picture.
            file.readBytes().contentHashCode()
        }
        // five different screens
        assertEquals(5, shots.toSet().size)
    }
}

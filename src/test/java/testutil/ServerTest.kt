/*
 * Gives each test a fresh StubServer and passes its URL through two system properties before the
 * test runs. After the test, it destroys the hosted activities before stopping the server.
 * waitUntil lets a test block until asynchronous work has landed on the main thread.
 */
package testutil

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer

/** Starts the stub server on a free port and points both API clients at it. */
abstract class ServerTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("api.backend.url", server.url)
        System.setProperty("api.list.url", server.url)
    }

    @After
    fun stopServer() {
        destroyHosts()
        server.stop()
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            // After ten seconds the test fails, and the failure message includes the latest toast
            // text.
            check(System.currentTimeMillis() < end) { "timed out; last toast: " + ShadowToast.getTextOfLatestToast() }
            Thread.sleep(10)
        }
    }
}

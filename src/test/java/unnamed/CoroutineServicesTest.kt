/*
 * Checks, under Robolectric, the service lists that CoroutineServices returns. The first
 * dispatcher factory must build a dispatcher that runs its tasks on the main looper. The exception
 * pre-handlers must be exactly one CoroutineExceptionHandler whose class is named
 * AndroidExceptionPreHandler.
 */
package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
@OptIn(InternalCoroutinesApi::class)
class CoroutineServicesTest {

    @Test
    fun dispatcherFactoryRunsOnMainLooper() {
        // Only the first service is checked, and the cast makes the test fail if that service is
        // not a MainDispatcherFactory.
        val factory = CoroutineServices.dispatcherFactories().next() as MainDispatcherFactory
        val dispatcher = factory.createDispatcher(emptyList())
        var ranOn: Looper? = null
        dispatcher.dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        // Idling the main looper runs whatever dispatch posted there, so the assertion sees the
        // looper the task actually ran on.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), ranOn)
    }

    @Test
    fun exceptionPreHandlerIsAndroids() {
        val handlers = CoroutineServices.exceptionPreHandlers().asSequence().toList()
        assertEquals(1, handlers.size)
        assertTrue(handlers[0] is CoroutineExceptionHandler)
        assertEquals("AndroidExceptionPreHandler", handlers[0]!!.javaClass.simpleName)
    }
}

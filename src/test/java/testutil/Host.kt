/*
 * Attaches fragments to bare Robolectric activities, starting a new activity for each call. It
 * keeps each activity's controller so that destroyHosts can later pause, stop and destroy all of
 * them together and then forget them.
 */
package testutil

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

private val hosts = ArrayList<ActivityController<AppCompatActivity>>()

/** Shows the fragment in a plain host activity, as a tab of the main screen would. */
fun <F : Fragment> host(fragment: F): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    hosts.add(controller)
    val activity = controller.get()
    // commitNow adds the fragment at once, so its view already exists when host returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

/** Ends the hosts of a test, so their fragments leave the app-wide EventBus. */
fun destroyHosts() {
    // hosts left by tests that don't end them belong to an ended test environment: skip those
    hosts.forEach { runCatching { it.pause().stop().destroy() } }
    hosts.clear()
}

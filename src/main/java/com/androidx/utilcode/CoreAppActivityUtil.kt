/*
 * Tracks live activities by adding them in onActivityCreated and removing them in
 * onActivityDestroyed. It sees only activities created after it is registered with the
 * Application. popAllActivity finishes each one and empties the list.
 */
package com.androidx.utilcode

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The app's open activities, kept through the Application's lifecycle callbacks. */
class CoreAppActivityUtil private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    /** Closes every open activity. */
    fun popAllActivity() {
        // The loop walks a copy, so removals made by onActivityDestroyed cannot change the list
        // being iterated.
        for (activity in ArrayList(activities)) {
            activity.finish()
        }
        // The list is emptied at once, and the later onActivityDestroyed calls then find nothing
        // to remove.
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = CoreAppActivityUtil()

        fun getInstance() = instance
    }
}

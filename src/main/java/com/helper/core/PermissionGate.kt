/*
 * Runs an action behind runtime permissions. permissionsOf maps a kind to its permissions.
 * requestPermission checks them, and if any are missing it registers a one-shot launcher under the
 * caller's key and starts the system request. The block runs only when every requested permission
 * comes back granted; a denial or an empty result runs nothing. The activity has to be a
 * ComponentActivity.
 */
package com.helper.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.helper.util.AppUtils
import stub.ad.AdStandIn

/** The permissions of a kind: 0 reading photos, 1 the camera; other kinds need none. */
private fun permissionsOf(type: Int): Array<String> = when (type) {
    // From Android 13 (API 33), photos need READ_MEDIA_IMAGES; older versions use
    // READ_EXTERNAL_STORAGE.
    0 -> arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
    1 -> arrayOf(Manifest.permission.CAMERA)
    else -> emptyArray()
}

/**
 * The app's one permission gate: runs the block at once when the kind's permissions are granted, otherwise asks
 * Android for them (under key) and runs the block once they are granted.
 */
fun requestPermission(activity: Activity, key: String, flag: Boolean, type: Int, block: () -> Unit) {
    // Only ungranted permissions are requested. A kind with no permissions, e.g. 2, leaves the
    // list empty and runs the block at once.
    val missing = permissionsOf(type).filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        block()
        return
    }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    // Registering with a key through activityResultRegistry works after onCreate, unlike
    // registerForActivityResult. The launcher is a var so the callback can unregister it after one
    // result.
    launcher = (activity as ComponentActivity).activityResultRegistry.register(
        key, ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        launcher?.unregister()
        if (result.isNotEmpty() && result.values.all { it }) {
            block()
        }
    }
    launcher.launch(missing.toTypedArray())
}

/** Runs the block while the screen is live. */
fun runAction(activity: Activity, block: () -> Unit) = AppUtils.runSafely(activity, block)

fun Activity.showInContainer(container: FrameLayout) = AdStandIn.showIn(this, container)

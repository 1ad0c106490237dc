/*
 * Starts the system camera with a FileProvider uri for a new file in the app's external Pictures
 * folder and waits for the result. It returns RESULT_OK with the file path only when the camera
 * reports success and the file is non-empty, otherwise RESULT_CANCELED, and finishes either way.
 */
package com.app.main.ui.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a photo with the system camera into a file of the app's, then returns RESULT_OK with that file's path
 * as extra imageUri (the gallery starts it with extra isTake).
 */
class CameraActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any result can arrive, because the capture callback reads it.
     */
    private lateinit var photo: File

    /**
     * Registered as a field initializer, which runs before onCreate, as registerForActivityResult
     * requires.
     */
    private val capture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Both checks must pass, so a RESULT_OK with nothing written still counts as cancelled.
        if (it.resultCode == Activity.RESULT_OK && photo.length() > 0) {
            setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", photo.absolutePath))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_${System.currentTimeMillis()}.jpg")
        // The camera is launched only on a fresh start; a recreated activity waits for the pending
        // result instead of opening the camera again.
        if (savedInstanceState == null) {
            // FileProvider maps the authority packageName.fileprovider to a configured provider,
            // and the file's folder must be among that provider's paths.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
            capture.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            )
        }
    }
}

/*
 * onStart runs on the caller's thread; onFileReady and onError run on the worker thread, and only
 * one of them runs per upload.
 */
package image.upload.task

import java.io.File

/** Progress of an [ImageTask]; called on the task's background thread. */
interface UploadCallback {
    fun onStart()
    fun onFileReady(file: File?)
    fun onError(error: Throwable?)
}

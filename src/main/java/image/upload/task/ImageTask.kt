/*
 * create wraps a source file. upload calls onStart on the caller's thread, then prepares the file
 * on a new plain thread and reports onFileReady or onError there. prepare decodes in two passes:
 * bounds first to choose a power-of-two sample size, then pixels. It finishes with an exact scale
 * so the longer side is at most MAX_SIDE. type only affects the output name, so it must be set
 * before upload.
 */
package image.upload.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/** Prepares a picture for upload: scaled to at most [MAX_SIDE] px on the longer side, saved as JPEG in the cache. */
class ImageTask private constructor(private val context: Context, private val file: File) {
    /** The upload kind. */
    var type: Int = 0

    fun upload(callback: UploadCallback) {
        callback.onStart()
        Thread {
            val out = try {
                prepare()
            } catch (e: Throwable) {
                // Any Throwable, including OutOfMemoryError from a large decode, goes to onError,
                // and onFileReady is then skipped.
                callback.onError(e)
                return@Thread
            }
            callback.onFileReady(out)
        }.start()
    }

    private fun prepare(): File {
        if (!file.isFile) throw FileNotFoundException(file.path)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled,
        // and they stay -1 for a file that isn't an image.
        BitmapFactory.decodeFile(file.path, bounds)
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // Doubles while the decoded longer side would stay at least MAX_SIDE: for 4000 px, 4000/2
        // = 2000 passes and 4000/4 = 1000 stops, so sample 2 decodes 2000 px.
        while (longer / (sample * 2) >= MAX_SIDE) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        var bmp = BitmapFactory.decodeFile(file.path, opts) ?: throw IOException("cannot decode ${file.path}")
        val side = maxOf(bmp.width, bmp.height)
        if (side > MAX_SIDE) {
            // Continuing the example, f = 1280/2000 = 0.64, so a 4000×3000 source ends at
            // 1280×960.
            val f = MAX_SIDE.toFloat() / side
            val scaled = Bitmap.createScaledBitmap(bmp, maxOf(1, (bmp.width * f).toInt()), maxOf(1, (bmp.height * f).toInt()), true)
            // createScaledBitmap may return the same bitmap, so the source is recycled only when a
            // new one was made.
            if (scaled !== bmp) bmp.recycle()
            bmp = scaled
        }
        // The timestamp and type keep names apart between runs; files stay in the app's cache
        // directory.
        val out = File(context.cacheDir, "upload_${System.currentTimeMillis()}_${type}.jpg")
        // A false from compress becomes an IOException, so onError runs instead of onFileReady.
        FileOutputStream(out).use { if (!bmp.compress(Bitmap.CompressFormat.JPEG, 85, it)) throw IOException("compress failed") }
        bmp.recycle()
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280

        fun create(context: Context, file: File): ImageTask = ImageTask(context, file)
    }
}

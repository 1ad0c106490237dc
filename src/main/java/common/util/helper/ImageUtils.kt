/*
 * Turns bytes into a Bitmap, saves a Bitmap as a timestamp-named PNG in the shared Pictures
 * folder, and reads a file back as bytes. Empty or missing input gives null or an empty array
 * instead of an exception.
 */
package common.util.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/** Bitmap and image-file helpers. */
object ImageUtils {
    private const val FOLDER = "calendar"

    fun decodeBitmap(bytes: ByteArray): Bitmap? =
        if (bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Saves [bitmap] as PNG under Pictures/calendar; returns its absolute path, or null on failure. */
    fun saveBitmap(bitmap: Bitmap, context: Context): String? = try {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER)
        // A failed mkdirs becomes an exception, so the catch below returns null.
        if (!dir.isDirectory && !dir.mkdirs()) throw IllegalStateException("cannot create $dir")
        val file = File(dir, "${System.currentTimeMillis()}.png")
        val ok = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A failed compress deletes the partly written file and returns null.
        if (ok) file.absolutePath else null.also { file.delete() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun toFile(path: String?): File = File(path ?: "")

    /** The file's bytes; empty when the path is null or no such file exists. */
    fun readFileBytes(path: String?): ByteArray {
        val file = File(path ?: return ByteArray(0))
        return if (file.isFile) file.readBytes() else ByteArray(0)
    }
}

/*
 * Keeps image paths in insertion order in an in-memory list. Every query returns all of them as a
 * single DATA column, whatever the projection, selection or sort. Every insert appends the DATA
 * value of its row. Deletes and updates change nothing and report zero rows.
 */
package testutil

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/** The system's MediaStore for tests: image rows are paths (DATA); inserted rows are added at the end. */
class FakeMediaStore : ContentProvider() {

    val paths = ArrayList<String>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
        paths.forEach { cursor.addRow(arrayOf(it)) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        paths.add(values!!.getAsString(MediaStore.Images.Media.DATA))
        // The new row's id is its 1-based position in the list, so the third insert into uri
        // returns uri/3.
        return Uri.withAppendedPath(uri, paths.size.toString())
    }

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

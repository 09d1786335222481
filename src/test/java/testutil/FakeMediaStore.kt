/*
 * Stands in for the system media provider under MediaStore.AUTHORITY, keeping its rows in memory.
 * A row's id is its 1-based position in the list, so ids follow the order of insertion and are
 * never reused. Insert and update both notify observers of the row's own uri, which lets content
 * observers in tests see each change.
 */
package testutil

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/** The media store's images as the system keeps them: an insert or update of a row tells observers. */
class FakeMediaStore : ContentProvider() {
    /**
     * Ids are derived from positions and delete removes nothing, so a position and its id always
     * stay matched.
     */
    private val rows = ArrayList<ContentValues>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(ContentValues(values))
        // The id is the new list size, so the first insert gives id 1 and the third gives id 3.
        val item = ContentUris.withAppendedId(uri, rows.size.toLong())
        context!!.contentResolver.notifyChange(item, null)
        return item
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // A uri without a numeric last segment yields 0 and lists every row; any positive id
        // yields that single row.
        val id = uri.lastPathSegment?.toIntOrNull() ?: 0
        // With three rows the ids come out as 3, 2, 1, newest first; a projection is required,
        // since each requested column is read from the row and _ID is filled with the id.
        for (i in if (id > 0) listOf(id) else rows.indices.reversed().map { it + 1 }) {
            cursor.addRow(projection!!.map { if (it == MediaStore.MediaColumns._ID) i else rows[i - 1].get(it) })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        // The row is found by the id in the uri, and the new values are merged into its existing
        // ones.
        rows[uri.lastPathSegment!!.toInt() - 1].putAll(values)
        context!!.contentResolver.notifyChange(uri, null)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Registers the provider under the media store authority, so resolver calls to that
         * authority reach it.
         */
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

        /** What a device saves: an image named [name] in the folder [folder]. */
        fun image(name: String, folder: String) = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
        }
    }
}

/*
 * start first tears down any previous watch, then registers a main-thread content observer on
 * external images, children included. Each change queries the changed row, or the highest id, and
 * a high-water id drops repeats and anything present before start. Only one observer exists at a
 * time, held in the object's single field, which stop unregisters and clears.
 */
package uts.sdk.modules.hansScreenCapture

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import java.io.File

/**
 * Watches the media store's images on the main thread: when a new image whose file name or folder
 * says "screenshot" appears, it calls back with its uri, file name and relative path (each image
 * once, however often the store reports it; images already there at start are not new). stop
 * unregisters the watch.
 */
object HansScreenshotObserver {
    private var observer: ContentObserver? = null
    private var logEnabled = true

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    fun start(context: Context, callback: (uri: String?, fileName: String?, relativePath: String?) -> Unit) {
        // Replaces a running watch, so two starts never leave two callbacks registered.
        stop(context)
        val resolver = context.contentResolver
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val watch = object : ContentObserver(Handler(Looper.getMainLooper())) {
            // Seeded with the newest id when the watch is built, or 0 on an empty store, so
            // existing images never count as new.
            private var lastId = newest(resolver, images, null)?.first ?: 0L

            override fun onChange(selfChange: Boolean, uri: Uri?) {
                // No row, as with an empty store or a removed item, ends the event.
                val (id, fileName, relativePath) = newest(resolver, images, uri) ?: return
                // Repeats stop here, e.g. with lastId 41 a second notify for id 41 is dropped and
                // id 42 goes on.
                if (id <= lastId) return
                // Raised before the name test, so a newer non-screenshot image also moves the
                // mark.
                lastId = id
                // Case-insensitive match over name and folder together, e.g. "IMG_1.png
                // Pictures/Screenshots/" passes on the folder alone.
                if (!"$fileName $relativePath".lowercase().contains("screenshot")) return
                val itemUri = ContentUris.withAppendedId(images, id).toString()
                if (logEnabled) Log.i("HansScreenshotObserver", "screenshot $itemUri")
                callback(itemUri, fileName, relativePath)
            }
        }
        // true also delivers item uris under the collection, which is how a changed uri reaches
        // newest.
        resolver.registerContentObserver(images, true, watch)
        observer = watch
    }

    fun stop(context: Context) {
        // With no watch this only resets the field.
        observer?.let { context.contentResolver.unregisterContentObserver(it) }
        observer = null
    }

    /** The changed image (or the newest one when the store names none): id, name, folder. */
    private fun newest(resolver: ContentResolver, images: Uri, changed: Uri?): Triple<Long, String?, String?>? {
        // RELATIVE_PATH exists from API 29; earlier devices give the full file path in DATA, whose
        // parent folder is used instead.
        val modern = Build.VERSION.SDK_INT >= 29
        val folder = if (modern) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, folder)
        // Only an item uri under the images collection is queried directly; any other uri, or
        // none, falls back to the whole collection, highest id first.
        val target = if (changed != null && changed.toString().startsWith("$images/")) changed else images
        resolver.query(target, projection, null, null, "${MediaStore.MediaColumns._ID} DESC")?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            // Column 2 is the folder column chosen above; 0 and 1 follow the projection order.
            val path = cursor.getString(2)
            // e.g. DATA "/sdcard/Pictures/Screenshots/a.png" gives "/sdcard/Pictures/Screenshots".
            val relativePath = if (modern || path == null) path else File(path).parent
            return Triple(cursor.getLong(0), cursor.getString(1), relativePath)
        }
        // A null cursor from the resolver also yields no result.
        return null
    }
}

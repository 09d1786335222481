/*
 * Extracts a single video frame on whatever thread runs it, writes it as a JPEG into the app cache
 * and passes the file path to the success callback. Every exception raised along the way,
 * including the UTSErrors thrown here, is caught and reported to the fail callback with errCode
 * -1. The retriever is released in every case.
 */
package uts.sdk.modules.axVideoCover

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.compareTo
import io.dcloud.uts.times
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream

class ExtractRunnable(private val options: GetVideoCoverOptions) : Runnable {
    
    override fun run() {
        val src = options.src
        // Time is in milliseconds and defaults to 0. For example, 1500 is requested below as 1 500
        // 000 µs, and OPTION_CLOSEST_SYNC returns the nearest sync frame rather than the exact
        // one.
        val time: Number = options.time ?: 0
        
        val retriever = MediaMetadataRetriever()
        try {
            if (src.startsWith("http://") || src.startsWith("https://")) {
                // Remote
                retriever.setDataSource(src, HashMap<String, String>())
            } else {
                // Local file or content uri
                retriever.setDataSource(src)
            }

            // Get frame at the specified time
            // time * 1000 to convert milliseconds to microseconds
            val bitmap = retriever.getFrameAtTime((time * 1000).toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

            if (bitmap == null) {
                throw UTSError("Failed to get frame at time ${time.toString(10)}")
            }

            val context = UTSAndroid.getAppContext() ?: throw UTSError("Cannot get AppContext")
            // External cache is preferred, and internal cache is the fallback when it is
            // unavailable.
            val cacheDir = context.getExternalCacheDir() ?: context.getCacheDir()
            
            if (cacheDir == null) {
                throw UTSError("Cannot access cache directory")
            }

            val tempFile = File(cacheDir, "cover_${System.currentTimeMillis()}.jpg")
            val fos = FileOutputStream(tempFile)
            
            val quality: Number = options.quality ?: 100
            // Clamps quality to 0..100, so 150 becomes 100 and -5 becomes 0. A fractional value
            // such as 80.7 is then truncated to 80 by toInt.
            val compressQuality = if (quality < 0) 0 else if (quality > 100) 100 else quality

            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality.toInt(), fos)
                fos.flush()
            } finally {
                fos.close()
                bitmap.recycle()
            }

            val res = GetVideoCoverSuccess(
                tempFilePath = tempFile.absolutePath
            )
            if (options.success != null) {
                options.success?.invoke(res)
            }

        } catch (e: Exception) {
            val errRes = GetVideoCoverFail(
                errCode = -1,
                errMsg = e.message ?: "Unknown error"
            )
            if (options.fail != null) {
                options.fail?.invoke(errRes)
            }
        } finally {
            // Runs after either callback has returned.
            retriever.release()
        }
    }
}

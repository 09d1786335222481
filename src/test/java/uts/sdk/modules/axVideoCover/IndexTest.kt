/*
 * Checks getVideoCoverByJs against Robolectric's shadow media retriever. A registered frame is
 * written as a JPEG into the external cache directory and its path goes to success. A source that
 * throws, or one with no frame at the requested time, reaches fail with code -1. The request
 * helper waits for either callback, because the result does not arrive during the call itself.
 */
package uts.sdk.modules.axVideoCover

import android.graphics.Bitmap
import android.graphics.Color
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import testutil.Recorder
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    @Before
    fun host() {
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
    }

    private fun request(src: String, time: Number?, quality: Number? = null): Pair<Recorder, Recorder> {
        val success = Recorder()
        val fail = Recorder()
        val options = object : GetVideoCoverOptionsJSONObject() {}
        options.src = src
        options.time = time
        options.quality = quality
        options.success = success
        options.fail = fail
        getVideoCoverByJs(options)
        // Polls every 10 ms for up to 10 s; if neither callback has come by then, both recorders
        // are returned empty.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (success.calls.isEmpty() && fail.calls.isEmpty() && System.nanoTime() < deadline) Thread.sleep(10)
        return success to fail
    }

    @Test
    fun writesTheFrameAtTheTimeAsAJpegAndPassesItsPath() {
        val frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The frame is registered at 1,500,000 µs, so a request for time 1500 reaches it only once
        // the milliseconds are multiplied by 1000.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 1_500_000L, frame)

        val (success, fail) = request("/sdcard/clip.mp4", 1500, 150)

        assertTrue(fail.calls.isEmpty())
        val file = File((success.last as GetVideoCoverSuccess).tempFilePath)
        assertTrue(file.name.endsWith(".jpg") && file.length() > 0)
        assertEquals(RuntimeEnvironment.getApplication().externalCacheDir, file.parentFile)
    }

    @Test
    fun anUnreadableOrUndecodableSourceFailsWithMinusOne() {
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"), IllegalArgumentException("bad source"))

        val (success, fail) = request("/sdcard/broken.mp4", null)
        // No frame was registered for empty.mp4, so nothing is found at 2000 and the message names
        // the requested time as given.
        val (_, noFrame) = request("/sdcard/empty.mp4", 2000)

        assertTrue(success.calls.isEmpty())
        val err = fail.last as GetVideoCoverFail
        assertEquals(-1, err.errCode)
        // The exception's own message becomes errMsg.
        assertEquals("bad source", err.errMsg)
        assertEquals("Failed to get frame at time 2000", (noFrame.last as GetVideoCoverFail).errMsg)
    }
}

package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * timestamp: ms since the epoch when the event was dispatched; the rest as the media store gave it.
 */
class ScreenshotEvent(
    @JsonNotNull
    var timestamp: Number,
    var uri: String? = null,
    var fileName: String? = null,
    var relativePath: String? = null,
) : UTSObject()

package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * prevented while at least one key is held; activeKeys in the order they were first held.
 */
class ScreenCaptureStatusResult(
    @JsonNotNull
    var prevented: Boolean,
    @JsonNotNull
    var activeKeys: UTSArray<String>,
) : UTSObject()

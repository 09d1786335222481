package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * Null or "" key means the default key; complete gets what success or fail got.
 */
class AllowScreenCaptureOptions(
    var key: String? = null,
    var success: ((res: ScreenCaptureStatusResult) -> Unit)? = null,
    var fail: ((err: ScreenCaptureFailImpl) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()

package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * success and complete get an empty object.
 */
class DisableAppSwitcherProtectionOptions(
    var success: ((res: UTSJSONObject) -> Unit)? = null,
    var fail: ((err: ScreenCaptureFailImpl) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()

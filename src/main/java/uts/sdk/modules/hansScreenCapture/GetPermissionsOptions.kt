package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * For getPermissions and requestPermissions; complete gets what success or fail got.
 */
class GetPermissionsOptions(
    var success: ((res: ScreenCapturePermissionResult) -> Unit)? = null,
    var fail: ((err: ScreenCaptureFailImpl) -> Unit)? = null,
    var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()

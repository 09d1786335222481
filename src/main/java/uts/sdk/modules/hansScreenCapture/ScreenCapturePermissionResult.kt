package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * status is "granted", "denied" or "undetermined"; requestPermissions rewrites the fields on a denial.
 */
class ScreenCapturePermissionResult(
    @JsonNotNull
    var status: String,
    @JsonNotNull
    var granted: Boolean,
    @JsonNotNull
    var canAskAgain: Boolean,
) : UTSObject()

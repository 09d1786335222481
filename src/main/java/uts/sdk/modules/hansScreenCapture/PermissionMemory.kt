package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * What requestPermissions learned about one permission.
 */
class PermissionMemory(
    var askedOnce: Boolean,
    var doNotAskAgain: Boolean,
) : UTSObject()

package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * What a listener registration returns: remove() unsubscribes it.
 */
class ScreenCaptureSubscription(
    val remove: () -> Unit,
) : UTSObject()

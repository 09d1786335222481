/*
 * errSubject and errMsg are fixed at construction; a code absent from ScreenCaptureErrors leaves
 * errMsg empty.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSObject

/**
 * Failure payload: errMsg is the code's message in ScreenCaptureErrors.
 */
class ScreenCaptureFailImpl(
    var errCode: Number,
) : UTSObject() {
    var errSubject: String = UniErrorSubject
    var errMsg: String = ScreenCaptureErrors.get(errCode) ?: ""
}

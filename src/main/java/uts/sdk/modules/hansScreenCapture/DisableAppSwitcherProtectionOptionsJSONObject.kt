/*
 * Same callbacks as DisableAppSwitcherProtectionOptions, each open, nullable and null unless the
 * caller passes it.
 */
package uts.sdk.modules.hansScreenCapture

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JS-side shape with untyped callbacks, converted by its ...ByJs entry point.
 */
open class DisableAppSwitcherProtectionOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}

/*
 * JSON-object form of a call type switch: callType and state are lateinit, and the success and
 * fail callbacks default to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SwitchCallTypeParamsJSONObject : UTSJSONObject() {
    open lateinit var callType: Number;
    open lateinit var state: Number;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
}

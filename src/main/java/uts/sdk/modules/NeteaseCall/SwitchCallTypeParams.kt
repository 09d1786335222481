/*
 * Request to switch the call type: callType and state are required, while the success and fail
 * callbacks are optional and default to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SwitchCallTypeParams(@JsonNotNull
open var callType: Number, @JsonNotNull
open var state: Number, open var success: (() -> Unit)? = null, open var fail: ((code: Number, msg: String) -> Unit)? = null) : UTSObject() {
}

/*
 * Typed arguments for placing a call: the target account, the call type, optional extra params and
 * optional callbacks.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class CallParams(
    @JsonNotNull
    open var accountId: String,
    @JsonNotNull
    open var callType: Number,
    open var params: UTSJSONObject? = null,
    success: (() -> Unit)? = null,
    fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject() {
    open var success: (() -> Unit)? = success // 成功回调
    open var fail: ((code: Number, msg: String) -> Unit)? = fail // 失败回调
}

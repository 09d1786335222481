/*
 * Holds the optional success and fail callbacks used when accepting a call; both default to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSObject

open class AcceptParams(
    success: (() -> Unit)? = null,
    fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject() {
    open var success: (() -> Unit)? = success // 成功回调
    open var fail: ((code: Number, msg: String) -> Unit)? = fail // 失败回调
}

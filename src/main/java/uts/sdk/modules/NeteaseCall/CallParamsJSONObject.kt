/*
 * JSON-object form of CallParams, whose fields are set one by one.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CallParamsJSONObject : UTSJSONObject() {
    /**
     * Both lateinit fields must be set before callByJs reads them, or that access throws.
     */
    open lateinit var accountId: String
    open lateinit var callType: Number
    open var params: UTSJSONObject? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}

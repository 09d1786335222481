/*
 * JSON-object form of the accept callbacks, each an optional UTSCallback that defaults to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AcceptParamsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}

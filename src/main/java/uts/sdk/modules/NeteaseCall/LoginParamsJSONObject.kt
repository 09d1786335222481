/*
 * Carries login input: accountId and token are lateinit and must be assigned before being read,
 * while the success and fail callbacks may stay null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LoginParamsJSONObject : UTSJSONObject() {
    open lateinit var accountId: String;
    open lateinit var token: String;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
}

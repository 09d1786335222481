/*
 * JSON-object form of a permission request; type, success and fail are all lateinit and must be
 * set before use.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PermissionOptionsJSONObject : UTSJSONObject() {
    open lateinit var type: Number;
    open lateinit var success: UTSCallback;
    open lateinit var fail: UTSCallback;
}

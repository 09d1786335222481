/*
 * Permission request with a required numeric type, a success callback, and a fail callback taking
 * a code and message.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PermissionOptions(@JsonNotNull
open var type: Number, open var success: () -> Unit, open var fail: (code: Number, msg: String) -> Unit) : UTSObject() {
}

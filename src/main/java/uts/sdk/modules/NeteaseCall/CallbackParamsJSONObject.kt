/*
 * JSON-object form of the success and fail callbacks, as UTSCallback, both null by default.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CallbackParamsJSONObject: UTSJSONObject() {
	//成功回调
	var success: UTSCallback? = null

	//失败回调
	var fail: UTSCallback? = null
}

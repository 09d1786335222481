package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 挂断接口参数
 */
open class HangupParamsJSONObject: UTSJSONObject() {
	//挂断信息
	var params: UTSJSONObject? = null

	//成功回调
	var success: UTSCallback? = null

	//失败回调
	var fail: UTSCallback? = null
}

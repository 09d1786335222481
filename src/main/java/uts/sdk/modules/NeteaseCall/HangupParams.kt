/*
 * Arguments for hanging up a call: an optional JSON object of hangup details, plus optional
 * success and fail callbacks, all defaulting to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * 挂断接口参数
 */
open class HangupParams : UTSObject {
	/**
	 * 挂断信息
	 */
	var params: UTSJSONObject?;

	/**
	 * 成功回调
	 */
	var success: (() -> Unit)?;

	/**
	 * 失败回调
	 */
	var fail: ((errCode: Number, errMsg: String) -> Unit)?;

	constructor(params : UTSJSONObject? = null, success: (() -> Unit)? = null, fail: ((errCode: Number, errMsg: String)-> Unit)? = null) : super() {
		this.params = params;
		this.success = success;
		this.fail = fail;
	}
}

/*
 * Holds the optional success and fail callbacks an API takes; both default to null, so a caller
 * may pass neither.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSObject

/**
 * 接口回调参数
 */
open class CallbackParams : UTSObject {
	/**
	 * 成功回调
	 */
	var success: (() -> Unit)?;

	/**
	 * 失败回调
	 */
	var fail: ((errCode: Number, errMsg: String) -> Unit)?;
	
	constructor(success: (() -> Unit)? = null, fail: ((errCode: Number, errMsg: String)-> Unit)? = null) : super() {
		this.success = success;
		this.fail = fail;
	}
}

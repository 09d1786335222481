/*
 * Login arguments: accountId and token are required and marked JsonNotNull, while success and fail
 * are optional and default to null.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 登录接口参数
 */
open class LoginParams : UTSObject {
	/**
	 * 用户唯一标识
	 */
	@JsonNotNull
	var accountId: String;

	/**
	 * NIM token
	 */
	@JsonNotNull
	var token: String;

	/**
	 * 成功回调
	 */
	var success: (() -> Unit)?;

	/**
	 * 失败回调
	 */
	var fail: ((errCode: Number, errMsg: String) -> Unit)?;

	/**
	 * Both strings are stored as given; nothing here checks them for emptiness.
	 */
	constructor(accountId : String, token: String, success : (() -> Unit)? = null, fail: ((errCode: Number, errMsg: String) -> Unit)? = null) : super() {
		this.accountId = accountId
		this.token = token
		this.success = success
		this.fail = fail;
	}
}

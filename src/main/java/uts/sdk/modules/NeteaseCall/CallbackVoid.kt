/*
 * Same adapter as CallbackNECallInfo, but for calls whose success carries no data. It logs the API
 * name with the outcome, then runs the stored success or forwards the error code and message to
 * fail.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.nertc.ui.callback.NECallback
import io.dcloud.uts.console

open class CallbackVoid : NECallback<Void> {
	private var apiName: String;
	private var success: (() -> Unit)?;
	private var fail: ((errCode: Number, errMsg: String) -> Unit)?;
	
	constructor(options: ICallback) : super() {
		this.apiName = options.apiName;
		this.success = options.success;
		this.fail = options.fail;
	}
	
	override fun onSuccess(data: Void?) {
		console.log("${NAME["PREFIX"]} ${this.apiName} success")
		this.success?.invoke();
	}
	
	override fun onError(errCode: Int, errMsg: String) {
		console.error("${NAME["PREFIX"]} ${this.apiName} fail, data:", errCode, errMsg)
		this.fail?.invoke(errCode, errMsg);
	}
}

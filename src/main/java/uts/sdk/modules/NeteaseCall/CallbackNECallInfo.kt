/*
 * Adapts an ICallback into the NECallback that the call UI kit expects for results carrying
 * NECallInfo. Each outcome is logged under the API name, then passed to the stored success or fail
 * function.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.nertc.ui.callback.NECallback
import io.dcloud.uts.console

open class CallbackNECallInfo : NECallback<NECallInfo> {
	private var apiName: String;
	private var success: (() -> Unit)?;
	private var fail: ((errCode: Number, errMsg: String) -> Unit)?;
	
	constructor(options: ICallback) : super() {
		this.apiName = options.apiName;
		this.success = options.success;
		this.fail = options.fail;
	}
	

	override fun onSuccess(data: NECallInfo?) {
		// The call info appears only in this log line, because success is invoked with no
		// arguments.
		console.log("${NAME["PREFIX"]} ${this.apiName} success, data: ${data}")
		this.success?.invoke();
	}
	
	override fun onError(errCode: Int, errMsg: String) {
		console.error("${NAME["PREFIX"]} ${this.apiName} fail, data:", errCode, errMsg)
		this.fail?.invoke(errCode, errMsg);
	}
}

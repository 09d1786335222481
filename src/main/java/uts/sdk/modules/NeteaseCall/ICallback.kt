/*
 * Bundles an API name with required success and fail functions; the name tags log lines in
 * CallbackVoid and CallbackNECallInfo.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ICallback : UTSObject {
	@JsonNotNull
	var apiName: String;
	var success: () -> Unit;
	var fail: (errCode : Number, errMsg : String) -> Unit;

	constructor(apiName: String, success: () -> Unit, fail : (errCode : Number, errMsg : String) -> Unit) : super() {
		this.apiName = apiName
		this.success = success
		this.fail = fail
	}
}

/*
 * Optional LiveCommunicationKit settings: an enabled flag and a ringtone file name, both null
 * unless given.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSObject

open class LiveCommunicationKitConfig : UTSObject {
	// 是否启用
	var enabled: Boolean?;
	// 自定义铃声文件名称
	var ringtoneName: String?;
	
	constructor(enabled: Boolean? = null, ringtoneName: String? = null) : super() {
		this.enabled = enabled;
		this.ringtoneName = ringtoneName;
	}
}

package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * call 整体配置
 */
open class InitParamsJSONObject: UTSJSONObject() {
	//开发者申请的AppKey
	lateinit var appKey : String;
	//三方自定义参数
	var params: UTSJSONObject? = null

	//成功回调
	var success: UTSCallback? = null

	//失败回调
	var fail: UTSCallback? = null
	
	//是否启动来电横幅
	var enableIncomingBanner: Boolean? = null

	//是否在回到桌面时自动显示通话悬浮窗
	 var enableAutoFloatingWindowWhenHome: Boolean? = null

	//LiveCommunicationKit 来电显示配置
	 var liveCommunicationKitConfig: LiveCommunicationKitConfig? = null
}

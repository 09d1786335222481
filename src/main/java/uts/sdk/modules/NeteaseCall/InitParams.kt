/*
 * Carries the configuration passed when the call module is set up. It has a required appKey,
 * optional extra params, and optional success and fail callbacks. It also has optional switches
 * for the incoming banner and for the floating window on returning home, plus a
 * LiveCommunicationKitConfig.
 */
package uts.sdk.modules.NeteaseCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * call 整体配置
 */
open class InitParams : UTSObject {
	/**
	 * 开发者申请的AppKey
	 */
	@JsonNotNull
	var appKey: String;

	/**
	 * 三方自定义参数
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

	/**
	 * 是否启用来电横幅
	 */
	var enableIncomingBanner: Boolean?;

	/**
	 * 是否在回到桌面时自动显示通话悬浮窗
	 */
	var enableAutoFloatingWindowWhenHome: Boolean?;

	/**
	 * LiveCommunicationKit通话配置
	 */
	var liveCommunicationKitConfig: LiveCommunicationKitConfig?;

	/**
	 * Only appKey is required; every other argument defaults to null, so each unspecified setting
	 * stays null rather than false.
	 */
	constructor(appKey: String, params: UTSJSONObject? = null, success: (()-> Unit)? = null, fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
		enableIncomingBanner: Boolean? = null, enableAutoFloatingWindowWhenHome: Boolean? = null, liveCommunicationKitConfig: LiveCommunicationKitConfig? = null) : super() {
		this.appKey = appKey;
		this.params = params;
		this.success = success;
		this.fail = fail;
		this.enableIncomingBanner = enableIncomingBanner;
		this.enableAutoFloatingWindowWhenHome = enableAutoFloatingWindowWhenHome;
		this.liveCommunicationKitConfig = liveCommunicationKitConfig;
	}
}

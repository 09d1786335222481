/*
 * Exposes audio and video calling to uni-app scripts by forwarding each method to the shared
 * CallKitBridge, FloatingWindowManager, IncomingCallBannerManager or NECallEngine singletons.
 * Numbers and option objects are converted to SDK types on the way in. Results come back through
 * ICallback adapters that call the caller's optional success and fail functions. Events take one
 * return path: a single closure built in init is shared by the call delegate and the float window
 * observer, and it hands each event to the listeners stored in listenerMap under that event's
 * name. The call delegate is attached by the first on() and detached, together with the float
 * window observer, once off() leaves listenerMap empty.
 */
package uts.sdk.modules.NeteaseCall

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Rational

import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode
import com.netease.yunxin.kit.call.p2p.NECallEngine
import com.netease.yunxin.kit.call.p2p.model.NECallConfig
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate
import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.kit.call.p2p.model.NERecordProvider
import com.netease.yunxin.kit.call.p2p.param.NEHangupParam
import com.netease.yunxin.kit.call.p2p.param.NESwitchParam
import com.netease.yunxin.nertc.ui.banner.CallerInfo
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager
import com.netease.yunxin.nertc.ui.hybird.CallKitBridge
import com.netease.yunxin.nertc.ui.hybird.FloatingWindowManager
import com.netease.yunxin.nertc.ui.permission.PermissionRequester

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSNumber
import io.dcloud.uts.console
import io.dcloud.uts.toString_number_nullable
import io.dcloud.uts.toString
import io.dcloud.uts._uA
import io.dcloud.uts._uO

/**
 * 音视频呼叫组件核心类
 */
open class CallEngine {
	/**
	 * Read only by showIncomingBanner. It starts false, so banners stay off until setup or
	 * setIncomingBannerEnabled turns them on and the overlay permission check passes.
	 */
	var bannerEnabledFlag: Boolean = false;
	lateinit var callBridge: CallKitBridge;
	lateinit var callObserver: NECallEngineDelegate;
	/**
	 * FloatingWindowManager registers it in startFloatWindow and removes it only in off(), once
	 * the last event listener is gone.
	 */
	lateinit var floatWindowObserver: CallFloatWindowObserver;
	companion object {
		/**
		 * Asks the bridge again on every read; the value is not cached.
		 */
		val version: String
			get() = CallKitBridge.getVersion();
	}
	init {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " constructor.start");
		// The one dispatcher for all incoming events: it looks up the listeners for eventName and
		// calls each one with info. An event with no registered listener is dropped without error.
		val observe = ICallObserve(fun(eventName: String, info: Any) {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " callObserve listener " + eventName);
			val listeners = listenerMap.get(eventName);
			if (listeners != null) {
				listeners.forEach(fun(it){
					it(info)
				});
			}
		});
		// Both observers wrap the same closure, so call-engine events and float-window events
		// reach listenerMap by the same route.
		callBridge = CallKitBridge.getInstance();
		callObserver = CallEngineObserver(observe);
		floatWindowObserver = CallFloatWindowObserver(observe);
	}
	// 初始化
	fun setup(param: InitParams) {
		console.log("setup param: " + JSON.stringify(param));
		// Stays 0 when params is absent or getNumber returns null for currentUserRtcUid. A
		// fractional value is truncated by toLong, for example 12.9 becomes 12.
		var currentUserRtcUid: Long = 0;
		if (param.params != null) {
			currentUserRtcUid = param.params!!.getNumber("currentUserRtcUid")?.toLong() ?: 0;
		}
		callBridge.init(UTSAndroid.getAppContext() as Context, param.appKey, "UniApp-uts", "dcloud", currentUserRtcUid);
		// Turns off the floating window's confirmation dialog for switching call type.
		FloatingWindowManager.setSwitchCallTypeConfirmDialogEnabled(false);
		// A missing enableIncomingBanner counts as false. Passing true can open the overlay
		// permission request and leave banners disabled.
		setIncomingBannerEnabled(param.enableIncomingBanner ?: false);
		// Runs synchronously once init returns. setup has no fail path, so init errors are not
		// reported through param.
		if (param.success != null) {
			param.success!!();
		}
	}
	// 登录
	fun login(param: LoginParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " login.start, data: " + JSON.stringify(param));
		val cb = ICallback("login", fun() {
			if (param.success != null) {
				param.success!!();
			}
		}, fun(code: Number, message: String) {
			if (param.fail != null) {
				param.fail!!(code, message);
			}
		});
		// ICallback maps the bridge's void result onto the caller's callbacks. A callback the
		// caller left out is skipped.
		callBridge.login(param.accountId, param.token, CallbackVoid(cb));
	}
	// 登出
	fun logout(param: CallbackParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " logout.start, data: " + JSON.stringify(param));
		val cb = ICallback("logout", fun() {
			if (param.success != null) {
				param.success!!();
			}
		}, fun(code: Number, message: String) {
			if (param.fail != null) {
				param.fail!!(code, message);
			}
		});
		callBridge.logout(CallbackVoid(cb));
	}
	// 呼叫
	fun call(param: CallParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " call.start, data: " + JSON.stringify(param));
		// Fails fast with code -1 before any conversion or bridge call, so the bridge never sees a
		// call without a login.
		if (!isIMLogined()) {
			if (param.fail != null) {
				param.fail!!(-1, "please call login method first");
			}
			return
		}
		// A null result means the account, call type or extra params could not be turned into SDK
		// call params; it is reported as -1 "invalid call params".
		val params = ParamsCovert.covertCallPrams(param.accountId, param.callType, param.params);
		if (params == null) {
			if (param.fail != null) {
				param.fail!!(-1, "invalid call params");
			}
			return
		}
		val cb = ICallback("call", fun() {
			if (param.success != null) {
				param.success!!();
			}
		}, fun(code: Number, message: String) {
			if (param.fail != null) {
				param.fail!!(code, message);
			}
		});
		// success is invoked with no arguments, so the NECallInfo the bridge returns is not passed
		// on to the caller.
		callBridge.call(params, CallbackNECallInfo(cb));
	}
	// 接听
	fun accept(param: AcceptParams?) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " accept.start, data: " + param);
		val cb = ICallback("accept", fun() {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " accept success");
			if (param != null && param.success != null) {
				param.success!!();
			}
		}, fun(code: Number, message: String) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " accept fail, code: " + code.toString(10) + ", msg: " + message);
			if (param != null && param.fail != null) {
				param.fail!!(code, message);
			}
		});
		callBridge.accept(CallbackNECallInfo(cb));
	}
	// 挂断
	fun hangup(param: HangupParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " hangup.start, data: " + JSON.stringify(param));
		// A default NEHangupParam is used; nothing from param except the callbacks reaches the
		// bridge.
		val params = NEHangupParam();
		val cb = ICallback("hangup", fun() {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " hangup success");
			if (param.success != null) {
				param.success!!();
			}
		}, fun(code: Number, message: String) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " hangup fail, code: " + code.toString(10) + ", msg: " + message);
			if (param.fail != null) {
				param.fail!!(code, message);
			}
		});
		callBridge.hangup(params, CallbackVoid(cb));
	}
	// 切换呼叫类型api
	fun switchCallType(param: SwitchCallTypeParams) {
		val callConfig = callBridge.getCallConfig();
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " switchCallType.start, callType: " + param.callType.toString(10) + ", state: " + param.state.toString(10) + ", config: " + callConfig);
		// Both values are truncated by toInt, for example a callType of 2.7 becomes 2.
		val params = NESwitchParam(param.callType.toInt(), param.state.toInt());
		val success = fun(){
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " switchCallType success");
			if (param.success != null) {
				param.success!!();
			}
		}
		val fail = fun(code: Number, message: String) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " switchCallType fail, code: " + code.toString(10) + ", msg: " + message);
			var msg = message;
			// Only this exact SDK message is replaced, with "网络异常" (network error); any other
			// message reaches fail unchanged.
			if (message == "signal control.") {
				msg = "网络异常";
			}
			if (param.fail != null) {
				param.fail!!(code, msg);
			}
		}
		val cb = ICallback("switchCallType", success, fail);
		callBridge.switchCallType(params, CallbackVoid(cb));
	}
	// 设置接听超时时间
	fun setTimeout(millisecond: Number) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setTimeout, millisecond: " + millisecond.toString(10));
		// Fractional milliseconds are dropped by toLong, so 1500.9 becomes 1500.
		callBridge.setTimeout(millisecond.toLong());
	}
	// 启动浮窗
	fun startFloatWindow(options: CallbackParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " startFloatWindow");
		// The window is started before the permission check. The outcome reported to the caller
		// depends only on whether overlay permission is held at that moment. Failure is reported
		// with code 0 and an empty message.
		callBridge.startFloatWindow(UTSAndroid.getUniActivity() as Context);
		val permissionRequester = PermissionRequester.newInstance("PermissionOverlayWindows");
		if (permissionRequester.has()) {
			options.success?.invoke();
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " startFloatWindow.success");
		} else {
			options.fail?.invoke(0, "");
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " startFloatWindow.fail");
		}
		// Added on every call, after the callbacks have already run.
		FloatingWindowManager.addFloatWindowObserver(floatWindowObserver);
	}
	// Android 8.0 及以上原生画中画（Picture-in-Picture）模式
	fun startPictureInPicture(options: CallbackParams) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " startPictureInPicture");
		// The PictureInPictureParams API exists only from Android 8.0 (API 26), so older devices
		// get fail with -1.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " startPictureInPicture fail, unsupported sdk");
			options.fail?.invoke(-1, "picture in picture unsupported");
			return;
		}
		val activity = UTSAndroid.getUniActivity() as Activity;
		try {
			// The aspect ratio is fixed at 9:16, a portrait window, whatever the current video
			// shape.
			val pipParams = PictureInPictureParams.Builder()
				.setAspectRatio(Rational(9, 16))
				.build();
			// A false return and a thrown exception both lead to fail with -1; in the exception
			// case the message is the exception's text.
			val entered = activity.enterPictureInPictureMode(pipParams);
			if (entered) {
				console.log(toString_number_nullable(NAME["PREFIX"], 10) + " startPictureInPicture.success");
				options.success?.invoke();
			} else {
				console.error(toString_number_nullable(NAME["PREFIX"], 10) + " startPictureInPicture fail, enter returned false");
				options.fail?.invoke(-1, "enter picture in picture failed");
			}
		} catch (e: Throwable) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " startPictureInPicture fail, error: " + e);
			options.fail?.invoke(-1, "" + e);
		}
	}
	// 停止浮窗
	fun stopFloatWindow() {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " stopFloatWindow");
		callBridge.stopFloatWindow();
	}
	// 判断浮窗状态
	fun isFloatWindowVisible(): Boolean {
		val isFloatWindow = FloatingWindowManager.isFloating();
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " isFloatWindowVisible, isFloating: " + isFloatWindow);
		return isFloatWindow;
	}

	/**
	 * Returns false only when an activity exists and lacks overlay permission. The flag is then
	 * reset, the permission request is opened, and the caller must enable again after permission
	 * is granted. With no activity the flag stays true without any check. Disabling also dismisses
	 * any banner currently shown.
	 */
	fun setIncomingBannerEnabled(enable: Boolean): Boolean {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setIncomingBannerEnabled, enable: " + enable);
		bannerEnabledFlag = enable;
		if (enable) {
			val activity = UTSAndroid.getUniActivity() as Activity?;
			if (activity != null && !IncomingCallBannerManager.hasOverlayPermission(activity)) {
				bannerEnabledFlag = false;
				IncomingCallBannerManager.requestOverlayPermission(activity);
				return false;
			}
		} else {
			cancelIncomingBanner();
		}
		return true;
	}

	/**
	 * Does nothing while bannerEnabledFlag is false. caller fills both of the first two CallerInfo
	 * fields and mediaType is truncated by toInt. A tap marks navigation to the call page, brings
	 * the app forward, then notifies onIncomingBannerClick listeners with an empty object.
	 */
	fun showIncomingBanner(caller: String, mediaType: Number) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " showIncomingBanner, caller: " + caller + ", mediaType: " + mediaType.toString(10));
		if (!bannerEnabledFlag) {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " showIncomingBanner skipped, disabled");
			return;
		}
		val context = UTSAndroid.getAppContext() as Context;
		val callerInfo = CallerInfo(
			caller,
			caller,
			null,
			mediaType.toInt(),
			false
		);
		IncomingCallBannerManager.show(context, callerInfo) {
			IncomingCallBannerManager.setNavigatedToCallPage();
			bringAppToForeground();
			val listeners = listenerMap.get("onIncomingBannerClick");
			if (listeners != null) {
				listeners.forEach(fun(it){
					it(_uO())
				});
			}
		};
	}

	fun cancelIncomingBanner() {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " cancelIncomingBanner");
		IncomingCallBannerManager.dismiss();
	}
	// 关闭或者打开视频
	fun enableLocalVideo(enable: Boolean): Number {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " enableLocalVideo, enable: " + enable);
		// Hands back the bridge's integer result unchanged, wrapped as a UTS Number.
		return UTSNumber.from(callBridge.enableLocalVideo(enable));
	}
	// 关闭视频采集
	fun muteLocalVideo(mute: Boolean): Number {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " muteLocalVideo, mute: " + mute);
		// Unmuting first re-enables local video, so unmuting also works after an earlier
		// enableLocalVideo(false). Muting leaves the enable state alone.
		if (!mute) {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " muteLocalVideo enableLocalVideo before unmute");
			callBridge.enableLocalVideo(true);
		}
		return UTSNumber.from(callBridge.muteLocalVideo(mute));
	}
	// 关闭音频采集
	fun muteLocalAudio(mute: Boolean): Number {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " muteLocalAudio, mute: " + mute);
		return UTSNumber.from(callBridge.muteLocalAudio(mute));
	}
	// 设置通话记录
	fun setCallRecordProvider(recordProvider: NERecordProvider)  {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setCallRecordProvider");
		// Goes straight to the NECallEngine singleton rather than through the bridge.
		NECallEngine.sharedInstance().setCallRecordProvider(recordProvider);
	}
	// 切换前后摄像头
	fun switchCamera(camera: Number) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " switchCamera.start, data: " + camera.toString(10));
		callBridge.switchCamera(camera.toInt());
	}
	// 扬声器是否开启
	fun isSpeakerphoneOn(): Boolean {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " isSpeakerphoneOn");
		return callBridge.isSpeakerphoneOn();
	}
	// 设置扬声器
	fun setSpeakerphoneOn(enable: Boolean): Number {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setSpeakerphoneOn, enable: " + enable);
		return UTSNumber.from(callBridge.setSpeakerphoneOn(enable));
	}
	// 设置呼叫配置
	fun setCallConfig(config: NECallConfig) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setCallConfig");
		callBridge.setCallConfig(config);
	}
	// 单人呼叫中切换呼叫类型是否弹窗确认
	fun setSwitchCallTypeConfirm(audioToVideoConfirm: Boolean, videoToAudioConfirm: Boolean) {
		// Keeps the current enableOffline, or uses true when there is no config yet. For example,
		// a current enableOffline of false with arguments (true, false) gives NECallConfig(false,
		// true, false). The result is applied on NECallEngine directly, not through
		// callBridge.setCallConfig.
		val currentConfig = callBridge.getCallConfig();
		val enableOffline = if (currentConfig != null) currentConfig.enableOffline else true;
		val nextConfig = NECallConfig(enableOffline, audioToVideoConfirm, videoToAudioConfirm);
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setSwitchCallTypeConfirm, audioToVideoConfirm: " + audioToVideoConfirm + ", videoToAudioConfirm: " + videoToAudioConfirm + ", enableOffline: " + enableOffline + ", currentConfig: " + currentConfig + ", nextConfig: " + nextConfig);
		NECallEngine.sharedInstance().setCallConfig(nextConfig);
	}
	// 是否支持进入后台自动弹出悬浮窗 android 端不需要
	fun setAutoFloatingWindowWhenHomeEnabled(enable: Boolean) {
		// Only logs; on Android this setting has no effect.
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setAutoFloatingWindowWhenHomeEnabled, enable: " + enable);
	}
	// 获取当前通话配置
	fun getCallConfig(): NECallConfig? {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " getCallConfig");
		return callBridge.getCallConfig();
	}
	// 获取当前通话信息
	fun getCallInfo(): NECallInfo? {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " getCallInfo");
		return callBridge.getCallInfo();
	}
	// 切换AI降噪模式
	fun setAINSMode(mode: NERtcAudioAINSMode): Number {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " setAINSMode, mode: " + mode);
		return UTSNumber.from(callBridge.setAINSMode(mode));
	}
	// 释放
	fun destroy() {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " destroy");
		callBridge.destroy();
	}
	// 申请权限
	fun hasPermission(options: PermissionOptions) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " hasPermission.start, data: " + JSON.stringify(options));
		val cb = ICallback("hasPermission", fun() {
			console.log(toString_number_nullable(NAME["PREFIX"], 10) + " hasPermission success");
			if (options.success != null) {
				options.success!!();
			}
		}, fun(code: Number, message: String) {
			console.error(toString_number_nullable(NAME["PREFIX"], 10) + " hasPermission fail, code: " + code.toString(10) + ", msg: " + message);
			if (options.fail != null) {
				options.fail!!(code, message);
			}
		});
		val context = UTSAndroid.getAppContext() as Context;
		// options.type is truncated to Int. The app context is used, not the activity.
		callBridge.hasPermission(context, options.type.toInt(), CallbackVoid(cb));
	}
	// 开启后台运行服务
	fun startService(callType: Number) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " startService.start, data: " + JSON.stringify(callType));
		val context = UTSAndroid.getAppContext() as Context;
		// Only callType is forwarded; the two remaining arguments are passed as empty strings.
		callBridge.startForegroundService(context, callType.toInt(), "", "")
	}
	// 关闭后台运行服务
	fun stopService(callType: Number) {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " stopService.start, data: " + JSON.stringify(callType));
		val context = UTSAndroid.getAppContext() as Context;
		// callType is logged but not used to stop the service.
		callBridge.stopForegroundService(context)
	}
	// 激活主界面回到前台
	fun bringAppToForeground() {
		console.log(toString_number_nullable(NAME["PREFIX"], 10) + " bringAppToForeground.start, data: " + UTSAndroid.getAppContext().toString() + " | " + (UTSAndroid.getUniActivity() as Activity).javaClass.toString());
		val context = UTSAndroid.getAppContext() as Context;
		val activityClass = (UTSAndroid.getUniActivity() as Activity).javaClass;
		val intent = Intent(context, activityClass);
		// The intent targets the current uni activity's class. REORDER_TO_FRONT brings an existing
		// instance of that activity forward instead of stacking a new one. NEW_TASK lets the same
		// intent work from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		(UTSAndroid.getUniActivity() as Activity).startActivity(intent);
	}
	// 添加音视频事件监听
	fun on(eventName: String, listener: (res: Any) -> Unit) {
		// The delegate is attached only when the first listener arrives; later registrations reuse
		// it.
		if (listenerMap.size == 0) {
			// 添加监听
			NECallEngine.sharedInstance().addCallDelegate(callObserver);
		}
		// set stores a new one-element array under eventName rather than appending, so a second
		// on() for the same event replaces the earlier listener.
		listenerMap.set(eventName, _uA(listener));
	}
	// 移除音视频事件监听
	fun off(eventName: String) {
		listenerMap.delete(eventName);
		// Once no event names remain, both observers are detached, and a later on() attaches the
		// call delegate again.
		if (listenerMap.size == 0) {
			NECallEngine.sharedInstance().removeCallDelegate(callObserver);
			FloatingWindowManager.removeFloatWindowObserver(floatWindowObserver);
		}
	}
}

/*
 * Exposes an RTC co-host engine to JS in three layers. Constant objects map key names to Android
 * string or number values. Function-typed vals forward each call to one lazily created engine. The
 * ByJs functions are what the JS bridge calls, and most just call those vals. Every entry point
 * reaches the same instance held in rtcEngine, so settings made before joinChannel stay on it. The
 * preview-layout and join ByJs variants first turn JSON-shaped objects into typed classes, and the
 * permission variants turn a UTSCallback into a Kotlin function.
 */
package uts.sdk.modules.aliyunRtcCohost

import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * Assigned by getInstance on first use; nothing in this file sets it back to null.
 */
var rtcEngine: AliyunRtcCoHostEngine? = null

/**
 * Evaluated when the file's top-level properties initialise; the !! throws a NullPointerException
 * if the app context is not yet available at that moment.
 */
val context: Context = UTSAndroid.appContext!!

// ---- 常量对象（Android 端映射字符串值） ----

val AliRtcSdkChannelProfile: UTSJSONObject = _uO(
    "AliRtcSdkInteractiveLive" to "AliRTCSdkInteractiveLive",
    "AliRTCSdkInteractiveLive" to "AliRTCSdkInteractiveLive"
)

/**
 * As with the channel profile object above, both the Rtc and RTC spellings of the key map to the
 * same string, so JS may use either spelling.
 */
val AliRtcSdkClientRole: UTSJSONObject = _uO(
    "AliRtcSdkInteractive" to "AliRTCSdkInteractive",
    "AliRTCSdkInteractive" to "AliRTCSdkInteractive"
)

/**
 * Unlike the two objects above, the values here are numbers rather than strings.
 */
val AliRtcVideoTrack: UTSJSONObject = _uO(
    "AliRtcVideoTrackNo" to 0,
    "AliRtcVideoTrackCamera" to 1
)

// ---- 静态方法 ----

val isSupported: (mode: String?) -> Boolean = { _ ->
    AliyunRtcCoHostFacade.isSupported()
}

/**
 * Returns 1 without querying the system; the two request functions below likewise pass 1 to their
 * callback synchronously.
 */
val checkCameraPermission: () -> Number = {
    1 // 始终返回已授权
}

val checkMicrophonePermission: () -> Number = {
    1
}

val requestCameraPermission: (callback: ((status: Number) -> Unit)) -> Unit = { callback ->
    callback(1)
}

val requestMicrophonePermission: (callback: ((status: Number) -> Unit)) -> Unit = { callback ->
    callback(1)
}

/**
 * Creates the engine on the first call and returns the stored one afterwards; every wrapper below
 * goes through here, so whichever wrapper runs first is the one that creates it.
 */
val getInstance: () -> AliyunRtcCoHostEngine = {
    if (rtcEngine == null) {
        rtcEngine = AliyunRtcCoHostEngine()
    }
    rtcEngine!!
}

val on: (eventName: String, callback: Any?) -> Unit = { eventName, callback: Any? ->
    getInstance().on(eventName, callback)
}

val off: (eventName: String, callback: Any?) -> Unit = { eventName, callback: Any? ->
    getInstance().off(eventName, callback)
}

val setChannelProfile: (profile: Any) -> Unit = { profile ->
    getInstance().setChannelProfile(profile)
}

val setClientRole: (role: Any) -> Unit = { role ->
    getInstance().setClientRole(role)
}

val setAudioOnlyMode: (audioOnly: Boolean) -> Unit = { audioOnly ->
    getInstance().setAudioOnlyMode(audioOnly)
}

val setRemoteViewConfig: (dom: Any, uid: String, videoTrack: Any) -> Unit = { dom, uid, videoTrack: Any ->
    getInstance().setRemoteViewConfig(dom, uid, videoTrack)
}

val setCameraCapturerConfiguration: (config: Any) -> Unit = { config ->
    getInstance().setCameraCapturerConfiguration(config)
}

val setCameraCapturerContentHint: (contentHint: String) -> Unit = { contentHint ->
    getInstance().setCameraCapturerContentHint(contentHint)
}

val setPreviewLayout: (layout: AliyunRtcPreviewLayout) -> Unit = { layout ->
    getInstance().setPreviewLayout(layout)
}

val startPreview: () -> Unit = {
    getInstance().startPreview()
}

val stopPreview: () -> Unit = {
    getInstance().stopPreview()
}

val publishLocalAudioStream: (publish: Boolean) -> Unit = { publish ->
    getInstance().publishLocalAudioStream(publish)
}

val publishLocalVideoStream: (publish: Boolean) -> Unit = { publish ->
    getInstance().publishLocalVideoStream(publish)
}

val isPublishReady: () -> Boolean = {
    getInstance().isPublishReady()
}

/**
 * The exported switchCamera takes no arguments and passes null for both engine parameters.
 */
val switchCamera: () -> Unit = {
    getInstance().switchCamera(null, null)
}

val joinChannel: (auth: AliyunRtcCoHostAuth, displayName: String?) -> Unit = { auth, displayName ->
    getInstance().joinChannel(auth, displayName)
}

val leaveChannel: () -> Unit = {
    getInstance().leaveChannel()
}

val destroy: () -> Unit = {
    getInstance().destroy()
}

// ---- JS 调用入口 ----

fun isSupportedByJs(_mode: String?): Boolean {
    return isSupported(_mode)
}

fun checkCameraPermissionByJs(): Number {
    return checkCameraPermission()
}

fun checkMicrophonePermissionByJs(): Number {
    return checkMicrophonePermission()
}

/**
 * The stored wrapper forwards the status to callback.invoke, so the JS callback receives 1 before
 * this function returns.
 */
fun requestCameraPermissionByJs(callback: UTSCallback) {
    // 复用已缓存的 JS 回调包装，没有时先创建
    return requestCameraPermission(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(status: Number) {
            callback.invoke(status)
        }
        callback.fnJS
    } as (status: Number) -> Unit)
}

/**
 * Uses the same fnJS caching on the UTSCallback as the camera variant.
 */
fun requestMicrophonePermissionByJs(callback: UTSCallback) {
    return requestMicrophonePermission(if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(status: Number) {
            callback.invoke(status)
        }
        callback.fnJS
    } as (status: Number) -> Unit)
}

fun getInstanceByJs(): AliyunRtcCoHostEngine {
    return getInstance()
}

fun onByJs(eventName: String, callback: Any?) {
    return on(eventName, callback)
}

fun offByJs(eventName: String, callback: Any?) {
    return off(eventName, callback)
}

fun setChannelProfileByJs(profile: Any) {
    return setChannelProfile(profile)
}

fun setClientRoleByJs(role: Any) {
    return setClientRole(role)
}

fun setAudioOnlyModeByJs(audioOnly: Boolean) {
    return setAudioOnlyMode(audioOnly)
}

fun setRemoteViewConfigByJs(view: Any, uid: String, videoTrack: Any) {
    return setRemoteViewConfig(view, uid, videoTrack)
}

fun setCameraCapturerConfigurationByJs(config: Any) {
    return setCameraCapturerConfiguration(config)
}

fun setCameraCapturerContentHintByJs(hint: String) {
    return setCameraCapturerContentHint(hint)
}

/**
 * Copies the four JSON fields positionally in the order width, height, right, bottom; that order
 * must match the AliyunRtcPreviewLayout constructor.
 */
fun setPreviewLayoutByJs(layout: AliyunRtcPreviewLayoutJSONObject) {
    return setPreviewLayout(AliyunRtcPreviewLayout(layout.width, layout.height, layout.right, layout.bottom))
}

fun startPreviewByJs() {
    return startPreview()
}

fun stopPreviewByJs() {
    return stopPreview()
}

fun publishLocalAudioStreamByJs(enabled: Boolean) {
    return publishLocalAudioStream(enabled)
}

fun publishLocalVideoStreamByJs(enabled: Boolean) {
    return publishLocalVideoStream(enabled)
}

fun isPublishReadyByJs(): Boolean {
    return isPublishReady()
}

fun switchCameraByJs() {
    return switchCamera()
}

/**
 * Copies each auth field positionally into AliyunRtcCoHostAuth; this order must match the
 * constructor's parameter order, and displayName is passed through even when null.
 */
fun joinChannelByJs(auth: AliyunRtcCoHostAuthJSONObject, displayName: String?) {
    return joinChannel(
        AliyunRtcCoHostAuth(
            auth.appId,
            auth.channelId,
            auth.userId,
            auth.role,
            auth.nonce,
            auth.timestamp,
            auth.token,
            auth.base64Token,
            auth.sessionId
        ),
        displayName
    )
}

fun leaveChannelByJs() {
    return leaveChannel()
}

/**
 * Goes through getInstance, so calling destroy before any other call first creates an engine and
 * then destroys it.
 */
fun destroyByJs() {
    return destroy()
}

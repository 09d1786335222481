// Stand-in for the NetEase call kit's hybrid bridge (no registry serves it): keeps the kit's
// context, the sign-in (NIMClient), the call (and what an outgoing one sent), its answer timeout,
// the float window, the local media switches and the speaker. It answers each request through the
// NECallback given and tells the engine's delegates what the service would: connected on accept,
// type changed on a switch, ended on hangup, on destroy or when nobody answers in time.
// Permissions are asked of Android.
package com.netease.yunxin.nertc.ui.hybird

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode
import com.netease.nimlib.sdk.NIMClient
import com.netease.yunxin.kit.call.p2p.NECallEngine
import com.netease.yunxin.kit.call.p2p.model.NECallConfig
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo
import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo
import com.netease.yunxin.kit.call.p2p.param.NECallParam
import com.netease.yunxin.kit.call.p2p.param.NEHangupParam
import com.netease.yunxin.kit.call.p2p.param.NESwitchParam
import com.netease.yunxin.nertc.ui.callback.NECallback

/** The service that keeps a call going while the app is in the background. */
class CallForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

class CallKitBridge private constructor() {
    companion object {
        private val instance = CallKitBridge()
        private const val FAILED = -1
        private const val VIDEO = 2

        fun getInstance() = instance

        /**
         * A fixed string in this stub, where the real kit reports the release of the kit itself.
         */
        fun getVersion() = "0.0.0-stand-in"
    }

    private val engine get() = NECallEngine.sharedInstance()
    private var appKey: String? = null
    private var callInfo: NECallInfo? = null
    private var calls = 0
    private var timeout = 30_000L
    private var timer: Handler? = null
    private val unanswered = Runnable { if (callInfo?.callStatus != NECallInfo.IN_CALL) end("timeout") }
    private var speakerOn = false
    var context: Context? = null
        private set
    /** What the current outgoing call sent, as the service passes it on to the peer. */
    var callParam: NECallParam? = null
        private set
    var rtcUid = 0L
        private set
    var localVideoEnabled = true
        private set
    var localVideoMuted = false
        private set
    var localAudioMuted = false
        private set
    var camera = 0
        private set
    var ainsMode = NERtcAudioAINSMode.OFF
        private set

    fun init(context: Context, appKey: String, framework: String, channel: String, rtcUid: Long) {
        this.context = context.applicationContext
        this.appKey = appKey
        this.rtcUid = rtcUid
    }

    /**
     * The token is never checked and the callback answers at once, on the caller's thread. The IM
     * SDK's real login sends the account and token to its server, answers later, and gives an
     * error when they are refused.
     */
    fun login(accountId: String, token: String, callback: NECallback<Void>) {
        if (appKey == null) return callback.onError(FAILED, "not initialized")
        NIMClient.account = accountId
        callback.onSuccess(null)
    }

    fun logout(callback: NECallback<Void>) {
        NIMClient.account = null
        callback.onSuccess(null)
    }

    /**
     * Nothing reaches the peer here. The call only waits in CALLING until hangup or the timeout
     * ends it, whereas the real kit invites the peer through its signalling service.
     */
    fun call(param: NECallParam, callback: NECallback<NECallInfo>) {
        if (appKey == null) return callback.onError(FAILED, "not initialized")
        if (callInfo != null) return callback.onError(FAILED, "busy")
        callParam = param
        callback.onSuccess(start(param.accId, param.callType, NECallInfo.CALLING))
    }

    /** The peer's part (tests and the example play it): [callerAccId] calls this device. */
    fun receiveInvite(callerAccId: String, callType: Int) {
        if (callInfo != null) return
        val info = start(callerAccId, callType, NECallInfo.CALLED)
        engine.delegates.forEach { it.onReceiveInvited(NEInviteInfo(info.callId, callerAccId, callType)) }
    }

    fun accept(callback: NECallback<NECallInfo>) {
        val info = callInfo
        if (info?.callStatus != NECallInfo.CALLED) return callback.onError(FAILED, "no incoming call")
        timer?.removeCallbacks(unanswered)
        info.callStatus = NECallInfo.IN_CALL
        callback.onSuccess(info)
        engine.delegates.forEach { it.onCallConnected(info) }
    }

    fun hangup(param: NEHangupParam, callback: NECallback<Void>) {
        if (callInfo == null) return callback.onError(FAILED, "no call")
        callback.onSuccess(null)
        end("hangup")
    }

    /** With no connected call there is no signalling to carry the switch: the kit's "signal control." */
    fun switchCallType(param: NESwitchParam, callback: NECallback<Void>) {
        val info = callInfo
        if (info?.callStatus != NECallInfo.IN_CALL) return callback.onError(FAILED, "signal control.")
        info.callType = param.callType
        callback.onSuccess(null)
        engine.delegates.forEach { it.onCallTypeChange(NECallTypeChangeInfo(param.callType, param.state)) }
    }

    fun setTimeout(millisecond: Long) {
        timeout = millisecond
    }

    private fun start(peer: String, callType: Int, status: Int): NECallInfo {
        val info = NECallInfo("call-" + ++calls, NIMClient.getCurrentAccount() ?: "", peer, callType, status)
        callInfo = info
        timer = Handler(Looper.getMainLooper()).apply { postDelayed(unanswered, timeout) }
        return info
    }

    private fun end(reason: String) {
        val info = callInfo ?: return
        timer?.removeCallbacks(unanswered)
        callInfo = null
        callParam = null
        val end = NECallEndInfo(info.callId, reason)
        engine.recordProvider?.onRecordSend(info, end)
        engine.delegates.forEach { it.onCallEnd(end) }
    }

    /** The float window shows only where Android lets the app draw over other apps. */
    fun startFloatWindow(context: Context) = FloatingWindowManager.setFloating(Settings.canDrawOverlays(context))

    fun stopFloatWindow() = FloatingWindowManager.setFloating(false)

    fun getCallConfig(): NECallConfig? = engine.callConfig

    fun setCallConfig(config: NECallConfig) = engine.setCallConfig(config)

    fun getCallInfo(): NECallInfo? = callInfo

    /** The media switches answer 0 once the kit is initialised, else FAILED. */
    private fun media(change: () -> Unit): Int {
        if (appKey == null) return FAILED
        change()
        return 0
    }

    fun enableLocalVideo(enable: Boolean) = media { localVideoEnabled = enable }

    fun muteLocalVideo(mute: Boolean) = media { localVideoMuted = mute }

    fun muteLocalAudio(mute: Boolean) = media { localAudioMuted = mute }

    fun switchCamera(camera: Int) {
        this.camera = camera
    }

    fun isSpeakerphoneOn() = speakerOn

    fun setSpeakerphoneOn(enable: Boolean) = media { speakerOn = enable }

    fun setAINSMode(mode: NERtcAudioAINSMode) = media { ainsMode = mode }

    /** Ends the call, closes the float window and forgets the kit's setup and settings. */
    fun destroy() {
        end("destroyed")
        stopFloatWindow()
        engine.callConfig = null
        engine.recordProvider = null
        appKey = null
        rtcUid = 0
        timeout = 30_000L
        localVideoEnabled = true
        localVideoMuted = false
        localAudioMuted = false
        camera = 0
        speakerOn = false
        ainsMode = NERtcAudioAINSMode.OFF
    }

    /** type 2 (video) needs the microphone and the camera, any other the microphone. */
    fun hasPermission(context: Context, type: Int, callback: NECallback<Void>) {
        val wanted = if (type == VIDEO) listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) else listOf(Manifest.permission.RECORD_AUDIO)
        val missing = wanted.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) callback.onSuccess(null) else callback.onError(FAILED, "permission denied: " + missing.joinToString())
    }

    fun startForegroundService(context: Context, callType: Int, title: String, content: String) {
        val intent = Intent(context, CallForegroundService::class.java)
            .putExtra("callType", callType).putExtra("title", title).putExtra("content", content)
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }

    fun stopForegroundService(context: Context) {
        context.stopService(Intent(context, CallForegroundService::class.java))
    }
}

// Stand-in for the NetEase call kit's model types (no registry serves them): the call config,
// the call and what the service says about it, the push settings of a call, the record provider
// and the delegate that hears the service.
package com.netease.yunxin.kit.call.p2p.model

data class NECallConfig(val enableOffline: Boolean, val audioToVideoConfirm: Boolean, val videoToAudioConfirm: Boolean)

/** A call: callStatus is CALLING (outgoing, unanswered), CALLED (incoming, unanswered) or IN_CALL. */
data class NECallInfo(val callId: String, val currentAccId: String, val peerAccId: String, var callType: Int, var callStatus: Int) {
    companion object {
        const val CALLING = 1
        const val CALLED = 2
        const val IN_CALL = 3
    }
}

data class NEInviteInfo(val callId: String, val callerAccId: String, val callType: Int)

data class NECallTypeChangeInfo(val callType: Int, val state: Int)

/** reason: "hangup", "timeout" (nobody answered in time) or "destroyed" (the kit was released). */
data class NECallEndInfo(val callId: String, val reason: String)

data class NECallPushConfig(val needPush: Boolean, val pushTitle: String?, val pushContent: String?, val pushPayload: String?, val needBadge: Boolean)

/** Given each call as it ends, to record it. */
fun interface NERecordProvider {
    fun onRecordSend(info: NECallInfo, end: NECallEndInfo)
}

interface NECallEngineDelegate {
    fun onReceiveInvited(info: NEInviteInfo)
    fun onCallConnected(info: NECallInfo)
    fun onCallTypeChange(info: NECallTypeChangeInfo)
    fun onCallEnd(info: NECallEndInfo)
    fun onVideoAvailable(userId: String, available: Boolean)
    fun onVideoMuted(userId: String, mute: Boolean)
    fun onAudioMuted(userId: String, mute: Boolean)
}

/*
 * Bridges the delegate callbacks of the Netease call engine to one listener function taken from
 * the ICallObserve options. Each override first logs the event with the NAME prefix, then calls
 * the listener with an event name and a _uO payload. Call-level events wrap the SDK info object
 * under the key "info", while media events send userId plus a boolean flag. The listener is read
 * once at construction, so assigning a new listener to options later does not reach this observer.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate
import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo
import io.dcloud.uts.JSON
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.dcloud.uts.toString_number_nullable

open class CallEngineObserver(options: ICallObserve) : NECallEngineDelegate {
    
	private val listener = options.listener
    init {
		// Logs once, when the observer is constructed.
		console.log("${NAME["PREFIX"].toString_number_nullable(10)} CallEngineObserver ok")
	}
    // 有人呼叫当前设备
    override fun onReceiveInvited(info: NEInviteInfo) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onCallReceived ${JSON.stringify(info)}")
        // onReceiveInvited is forwarded under the event name onCallReceived, so JS listeners must
        // subscribe to that name.
        listener("onCallReceived", _uO(
            "info" to info
        ))
    }

    // 被叫入会
    override fun onCallConnected(info: NECallInfo) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onCallConnected ${JSON.stringify(info)}")
        listener("onCallConnected", _uO(
            "info" to info
        ))
    }

    // 音视频切换回调
    override fun onCallTypeChange(info: NECallTypeChangeInfo) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onCallTypeChange ${JSON.stringify(info)}")
        listener("onCallTypeChange", _uO(
            "info" to info
        ))
    }

    // 通话结束及原因
    override fun onCallEnd(info: NECallEndInfo) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onCallEnd ${JSON.stringify(info)}")
        listener("onCallEnd", _uO(
            "info" to info
        ))
    }

    // 对端视频是否可用
    override fun onVideoAvailable(userId: String, available: Boolean) {
        // The log and the listener each get their own _uO, built from the same two values.
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onVideoAvailable ${JSON.stringify(_uO(
            "userId" to userId,
            "available" to available
        ))}")
        // The payload keys are userId and available, while the mute callbacks below use userId and
        // mute.
        listener("onVideoAvailable", _uO(
            "userId" to userId,
            "available" to available
        ))
    }

    // 视频是否被禁用
    override fun onVideoMuted(userId: String, mute: Boolean) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onVideoMuted ${JSON.stringify(_uO(
            "userId" to userId,
            "mute" to mute
        ))}")
        listener("onVideoMuted", _uO(
            "userId" to userId,
            "mute" to mute
        ))
    }

    // 音频是否被禁用
    override fun onAudioMuted(userId: String, mute: Boolean) {
        console.log("${NAME["PREFIX"].toString_number_nullable(10)} onAudioMuted ${JSON.stringify(_uO(
            "userId" to userId,
            "mute" to mute
        ))}")
        listener("onAudioMuted", _uO(
            "userId" to userId,
            "mute" to mute
        ))
	}
}

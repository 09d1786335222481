// Stand-in for the NetEase call kit's request parameters (no registry serves them): what a call,
// a hangup and a call type switch send.
package com.netease.yunxin.kit.call.p2p.param

import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig

class NECallParam private constructor(
    val accId: String, val callType: Int, val rtcChannelName: String?, val extraInfo: String?,
    val globalExtraCopy: String?, val pushConfig: NECallPushConfig?,
) {
    class Builder(private val accId: String) {
        private var callType = 1
        private var rtcChannelName: String? = null
        private var extraInfo: String? = null
        private var globalExtraCopy: String? = null
        private var pushConfig: NECallPushConfig? = null

        fun callType(callType: Int) = apply { this.callType = callType }
        fun rtcChannelName(name: String?) = apply { rtcChannelName = name }
        fun extraInfo(info: String?) = apply { extraInfo = info }
        fun globalExtraCopy(copy: String?) = apply { globalExtraCopy = copy }
        fun pushConfig(config: NECallPushConfig) = apply { pushConfig = config }
        fun build() = NECallParam(accId, callType, rtcChannelName, extraInfo, globalExtraCopy, pushConfig)
    }
}

class NEHangupParam

data class NESwitchParam(val callType: Int, val state: Int)

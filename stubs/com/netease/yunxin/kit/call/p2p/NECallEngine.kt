// Stand-in for the NetEase call engine (no registry serves it): keeps the call config, the record
// provider and the delegates that the service speaks to (CallKitBridge tells them of the call).
package com.netease.yunxin.kit.call.p2p

import com.netease.yunxin.kit.call.p2p.model.NECallConfig
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate
import com.netease.yunxin.kit.call.p2p.model.NERecordProvider

class NECallEngine private constructor() {
    companion object {
        private val instance = NECallEngine()

        fun sharedInstance() = instance
    }

    private val added = ArrayList<NECallEngineDelegate>()
    internal var callConfig: NECallConfig? = null
    internal var recordProvider: NERecordProvider? = null

    /** The delegates added, in order; the peer's media events (video/audio) reach them here. */
    val delegates: List<NECallEngineDelegate> get() = added.toList()

    fun addCallDelegate(delegate: NECallEngineDelegate) {
        if (delegate !in added) added.add(delegate)
    }

    fun removeCallDelegate(delegate: NECallEngineDelegate) {
        added.remove(delegate)
    }

    fun setCallConfig(config: NECallConfig) {
        callConfig = config
    }

    fun setCallRecordProvider(provider: NERecordProvider) {
        recordProvider = provider
    }
}

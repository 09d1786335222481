/*
 * Every field is open, nullable and null by default, so a JS caller may omit any; timestamp stays
 * a generic Number here.
 */
package uts.sdk.modules.aliyunRtcCohost

import io.dcloud.uts.UTSJSONObject

/**
 * JS-side shape of AliyunRtcCoHostAuth, copied field by field by joinChannelByJs.
 */
open class AliyunRtcCoHostAuthJSONObject : UTSJSONObject() {
    open var appId: String? = null
    open var channelId: String? = null
    open var userId: String? = null
    open var role: String? = null
    open var nonce: String? = null
    open var timestamp: Number? = null
    open var token: String? = null
    open var base64Token: String? = null
    open var sessionId: String? = null
}

package uts.sdk.modules.aliyunRtcCohost

import io.dcloud.uts.UTSObject

/**
 * What joinChannel needs: either the full token (base64Token), or the separate fields appId,
 * channelId, userId, nonce, timestamp (seconds) and the signed token.
 */
class AliyunRtcCoHostAuth(
    var appId: String? = null,
    var channelId: String? = null,
    var userId: String? = null,
    var role: String? = null,
    var nonce: String? = null,
    var timestamp: Number? = null,
    var token: String? = null,
    var base64Token: String? = null,
    var sessionId: String? = null,
) : UTSObject()

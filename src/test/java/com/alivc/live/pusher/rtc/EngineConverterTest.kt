/*
 * Robolectric unit checks of the converter's pure functions: parsing an artc push URL into auth
 * fields, rejecting other URLs, mapping engine enums onto live enums without merging values, and
 * building repeatable mix-task ids. Each test calls the converter directly, with no engine or
 * proxy involved.
 */
package com.alivc.live.pusher.rtc

import com.alivc.live.annotations.AlivcLiveConnectionStatus
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason
import com.alivc.live.annotations.AlivcLiveNetworkQuality
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType
import com.alivc.live.pusher.AlivcLivePublishState
import com.alivc.rtc.AliRtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngineConverterTest {
    @Test
    fun theInteractivePushUrlGivesTheAuthInfo() {
        // Query values are URL-decoded: room%201 becomes "room 1" and a%2Bb%3D becomes "a+b="; the
        // channel comes from the path after /push/.
        val auth = EngineConverter.toRtcAuthInfo("artc://live.aliyun.com/push/room%201?sdkAppId=app1&userId=host1&timestamp=1700000000&token=a%2Bb%3D")!!

        // timestamp parses to a Long, the rest to strings.
        assertEquals(listOf("app1", "room 1", "host1", 1700000000L, "a+b="), listOf(auth.appId, auth.channelId, auth.userId, auth.timestamp, auth.token))
        // An unparsable timestamp gives 0 instead of no auth info, so only that field degrades.
        assertEquals(0L, EngineConverter.toRtcAuthInfo(PUSH_URL.replace("1700000000", "soon"))!!.timestamp)
    }

    @Test
    fun otherUrlsGiveNoAuthInfo() {
        // Each entry breaks one requirement: scheme, host, push path, channel, sdkAppId, non-empty
        // userId, any query at all, or URL form; "" and null too.
        for (url in listOf(
            "rtmp://live.aliyun.com/push/room1?sdkAppId=app1&userId=host1",
            "artc://push.example.com/push/room1?sdkAppId=app1&userId=host1",
            "artc://live.aliyun.com/play/room1?sdkAppId=app1&userId=host1",
            "artc://live.aliyun.com/push/?sdkAppId=app1&userId=host1",
            "artc://live.aliyun.com/push/room1?userId=host1",
            "artc://live.aliyun.com/push/room1?sdkAppId=app1&userId=",
            "artc://live.aliyun.com/push/room1",
            "not a url", "", null
        )) {
            // The url is the assert message, so a failure names the input that slipped through.
            assertNull(url, EngineConverter.toRtcAuthInfo(url))
        }
    }

    @Test
    fun theEngineStatesMapOneToOne() {
        // One-to-one means the mapped set equals the target set and has as many entries as the
        // source array, e.g. four sources pass only if all four targets appear once each.
        fun <A : Enum<A>, B : Enum<B>> assertOneToOne(from: Array<A>, to: Array<B>, map: (A) -> B?) =
            assertEquals(to.toSet(), from.map(map).toSet().also { assertEquals(from.size, it.size) })

        assertOneToOne(AliRtcEngine.AliRtcPublishState.values(), AlivcLivePublishState.values(), EngineConverter::toLivePublishState)
        assertOneToOne(AliRtcEngine.AliRtcConnectionStatus.values(), AlivcLiveConnectionStatus.values(), EngineConverter::toLiveConnectionStatus)
        assertOneToOne(AliRtcEngine.AliRtcConnectionStatusChangeReason.values(), AlivcLiveConnectionStatusChangeReason.values(), EngineConverter::toLiveConnectionReason)
        assertOneToOne(AliRtcEngine.AliRtcNetworkQuality.values(), AlivcLiveNetworkQuality.values(), EngineConverter::toLiveNetworkQuality)
        // Checks that names line up, not just counts.
        assertEquals(AlivcLiveNetworkQuality.VERY_BAD, EngineConverter.toLiveNetworkQuality(AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkVeryBad))
        // Null input maps to null instead of throwing.
        assertNull(EngineConverter.toLiveConnectionStatus(null))
        // Remote streams: the camera and screen tracks go both ways; no stream is no track.
        for (type in AlivcLivePlayVideoStreamType.values()) {
            assertEquals(type, EngineConverter.toPlayStreamType(EngineConverter.toRtcVideoTrack(type)))
        }
        assertEquals(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo, EngineConverter.toRtcVideoTrack(null))
        // A null engine track gives no stream type.
        assertNull(EngineConverter.toPlayStreamType(null as AliRtcEngine.AliRtcVideoTrack?))
        assertEquals(AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, EngineConverter.toRtcAudioTrack(AlivcLivePlayAudioStreamType.STREAM_NONE))
    }

    @Test
    fun theTaskIdIsTheSameForTheSamePushAndNullSafe() {
        // The same inputs give the same id, so a repeated push meets its own mix task; the boolean
        // and the user each change it.
        val id = EngineConverter.buildTaskId("app1", "room1", "host1", false)

        assertEquals(id, EngineConverter.buildTaskId("app1", "room1", "host1", false))
        assertNotEquals(id, EngineConverter.buildTaskId("app1", "room1", "host1", true))
        assertNotEquals(id, EngineConverter.buildTaskId("app1", "room1", "host2", false))
        // Null parts are accepted and still give a repeatable id.
        assertEquals(EngineConverter.buildTaskId(null, null, null, false), EngineConverter.buildTaskId(null, null, null, false))
    }
}

/*
 * Robolectric tests drive the shared RtcEngineProxy in the order a pusher uses it. setUp builds
 * the engine from a push config and registers a recording PushListener, and startPush begins a
 * normal or RTS push. The tests then call the engine's own event listener, notify object and audio
 * frame observer directly and check what reaches the pusher, comparing the recorded calls as
 * strings. getInstance hands every test the same proxy, so tearDown destroys it each time, and
 * answers that the engine posts to the main looper only arrive after idle().
 */
package com.alivc.live.pusher.rtc

import android.os.Looper
import com.alivc.live.annotations.AlivcLiveConnectionStatus.CONNECTED
import com.alivc.live.annotations.AlivcLiveConnectionStatus.FAILED
import com.alivc.live.annotations.AlivcLiveConnectionStatus.RECONNECTING
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason.NETWORK_INTERRUPTED
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason.RECONNECT_FAILED
import com.alivc.live.annotations.AlivcLiveNetworkQuality.BAD
import com.alivc.live.annotations.AlivcLiveNetworkQuality.GOOD
import com.alivc.live.annotations.AlivcLiveNetworkQuality.POOR
import com.alivc.live.pusher.AlivcLivePushAudioFrame
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusFailed
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkInterrupted
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedReconnectFailed
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared push address whose query carries sdkAppId, userId, timestamp and token; other tests
 * derive variants from it by swapping the token and timestamp or by leaving userId out.
 */
const val PUSH_URL = "artc://live.aliyun.com/push/room1?sdkAppId=app1&userId=host1&timestamp=1700000000&token=t1"

/** A listener of the given interface that writes down every call as "name(args)", keeping the arguments too. */
class Calls<T>(type: Class<T>, answer: (method: String) -> Any? = { null }) {
    // A copy-on-write list lets callbacks add entries while a test reads or clears it without a
    // ConcurrentModificationException.
    val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
    // equals, hashCode and toString are answered by identity and are never recorded, so the
    // listener can be added to and removed from collections. Every other method is recorded with
    // its arguments (an empty list when args is null) and returns answer(name).
    val listener: T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
        when (method.name) {
            "equals" -> self === args!![0]
            "hashCode" -> System.identityHashCode(self)
            "toString" -> "Calls(${type.simpleName})"
            else -> calls.add(method.name to (args?.toList() ?: emptyList())).let { answer(method.name) }
        }
    })

    // Formats each call for comparison, for example onBye with argument 2 becomes "onBye(2)" and a
    // call with no arguments becomes "onPushStarted()".
    fun names() = calls.map { (name, args) -> name + args.joinToString(", ", "(", ")") }
    // Returns the arguments of the most recent call with that name and throws
    // NoSuchElementException when there was none.
    fun args(name: String) = calls.last { it.first == name }.second
}

@RunWith(RobolectricTestRunner::class)
class RtcEngineProxyTest {
    private val proxy = RtcEngineProxy.getInstance()
    private val heard = Calls(PushListener::class.java)
    /**
     * Throws a NullPointerException when no engine exists, either before setUp or after destroy.
     */
    private val engine get() = proxy.rtcEngine!!

    /** What a pusher does first: the engine from its config, and its listener. */
    private fun setUp(config: AlivcLivePushConfig = AlivcLivePushConfig()) {
        // The engine has to exist before the listener is added, and every test that touches engine
        // calls this first.
        proxy.setupEngineWithConfig(RuntimeEnvironment.getApplication(), config)
        proxy.addPushListener(heard.listener)
    }

    /**
     * In RTS mode a push starts without joining a call, which the RTS test checks through isInCall
     * staying false.
     */
    private fun rtsConfig() = AlivcLivePushConfig().apply { setEnableRTSForInteractiveMode(true) }

    /** Lets the engine's answers arrive. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts a normal push, lets its start-up events arrive, then forgets them so later assertions
     * see only what the test itself triggers.
     */
    private fun pushing() {
        proxy.startPush(PUSH_URL)
        idle()
        heard.calls.clear()
    }

    /**
     * destroyIfNeeded(true) drops an engine that is still held for an RTS push, and destroy drops
     * any other, so the next test starts without an engine.
     */
    @After
    fun tearDown() {
        proxy.destroyIfNeeded(true)
        proxy.destroy()
    }

    @Test
    fun setupCreatesTheEngineFromTheConfigAndPassesAudioFramesOn() {
        // Audio-only mode must show up in the engine's extras JSON next to hardware encoding on
        // and 1080p off.
        setUp(AlivcLivePushConfig().apply { setAudioOnly(true) })
        val frames = ArrayList<AlivcLivePushAudioFrame>()
        proxy.addAudioFrameListener(object : AlivcLivePushAudioFrameListener {
            override fun onCapturedAudioFrame(frame: AlivcLivePushAudioFrame) = frames.add(frame)
            override fun onProcessCapturedAudioFrame(frame: AlivcLivePushAudioFrame) = false
            override fun onPublishAudioFrame(frame: AlivcLivePushAudioFrame) = false
            override fun onPlaybackAudioFrame(frame: AlivcLivePushAudioFrame) = false
            override fun onMixedAllAudioFrame(frame: AlivcLivePushAudioFrame) = false
        })

        val extras = JSONObject(engine.extras)
        assertTrue(extras.getBoolean("audioOnly"))
        assertTrue(extras.getBoolean("hardwareEncode"))
        assertFalse(extras.getBoolean("resolution1080P"))
        // Ten milliseconds of 16-bit mono audio at 48000 Hz: 48000 × 0.01 = 480 samples, and 480 ×
        // 1 channel × 2 bytes = 960 bytes.
        val frame = AliRtcEngine.AliRtcAudioFrame().apply { data = ByteArray(960); numSamples = 480; numChannels = 1; samplesPerSec = 48000 }
        // The captured-frame result is the listener's own answer (true, from frames.add), while
        // the playback callback gives back the listener's false.
        assertTrue(engine.audioFrameObserver.onCapturedAudioFrame(frame))
        assertFalse(engine.audioFrameObserver.onPlaybackAudioFrame(frame))
        // The pusher frame holds the very byte array the engine handed over, and its samples,
        // channels and sampleRate mirror numSamples, numChannels and samplesPerSec.
        assertSame(frame.data, frames.single().data)
        assertEquals(listOf(480, 1, 48000), frames.single().run { listOf(samples, channels, sampleRate) })
    }

    @Test
    fun startPushJoinsAndPublishesThenStopPushLeaves() {
        setUp()
        // A normal push joins the channel and publishes both the audio and the video stream.
        proxy.startPush(PUSH_URL)
        idle()

        assertTrue(engine.isInCall)
        assertTrue(proxy.isPushing)
        assertEquals(PUSH_URL, proxy.pushUrl)
        assertTrue(engine.isLocalAudioStreamPublished && engine.isLocalVideoStreamPublished)
        val started = heard.names()
        // containsAll is used because the number and order of the other start-up callbacks are not
        // fixed by the test.
        assertTrue(started.toString(), started.containsAll(listOf("onPushStarted()", "onConnectionStatusChange(CONNECTED, JOIN_SUCCESS)",
            "onAudioPublishStateChanged(NO_PUBLISH, PUBLISHED)", "onVideoPublishStateChanged(NO_PUBLISH, PUBLISHED)")))
        // The first packets the engine reports sent reach the pusher too.
        assertTrue(started.any { it.startsWith("onFirstAudioPacketSent(") } && started.any { it.startsWith("onFirstVideoPacketSent(") })

        heard.calls.clear()
        // isPushing and isInCall turn false as soon as stopPush returns, but onPushStopped only
        // arrives after the looper runs.
        proxy.stopPush()
        assertFalse(proxy.isPushing)
        assertFalse(engine.isInCall)
        idle()
        assertEquals(listOf("onPushStopped()"), heard.names())
    }

    @Test
    fun rtsPushStartsStopsAndReportsAFailedPublish() {
        setUp(rtsConfig())
        proxy.startPush(PUSH_URL)
        idle()
        // An RTS start reports onPushStarted alone, with no connection status or publish state
        // callbacks.
        assertEquals(listOf("onPushStarted()"), heard.names())
        assertTrue(proxy.isPushing)
        assertFalse(engine.isInCall)

        proxy.stopPush()
        idle()
        assertEquals("onPushStopped()", heard.names().last())
        assertFalse(proxy.isPushing)

        heard.calls.clear()
        // A push address whose scheme the proxy does not accept ends in onConnectFail with
        // ERR_INVALID_URL and the text "invalid url", and pushing stays off.
        proxy.startPush("rtmp://push.example.com/live/room1")
        idle()
        assertEquals(listOf("onConnectFail(${AliRtcEngine.ERR_INVALID_URL}, invalid url)"), heard.names())
        assertFalse(proxy.isPushing)
    }

    @Test
    fun setPushUrlTokenRefreshesTheAuthAndTheUrl() {
        setUp()
        pushing()
        // The same address with token t2 and a timestamp 3600 higher.
        val refreshed = PUSH_URL.replace("token=t1", "token=t2").replace("1700000000", "1700003600")

        // Refreshing the token swaps the stored pushUrl while the push keeps running.
        proxy.setPushUrlToken(refreshed)

        assertEquals(refreshed, proxy.pushUrl)
        assertTrue(proxy.isPushing)
    }

    @Test
    fun connectionAndNetworkEventsReachThePushListener() {
        setUp()
        pushing()
        // Events are called on the test thread with no idle() before the assertion, so the proxy
        // forwards them to the pusher synchronously.
        val events = engine.rtcEngineEventListener

        // Only the first move into reconnecting adds onReconnectStart; the repeated one is passed
        // on as a status change alone. Connected after reconnecting adds onReconnectSuccess, and
        // failed adds onRtcConnectionStatusFailed carrying the engine's own reason.
        events.onConnectionStatusChange(AliRtcConnectionStatusReconnecting, AliRtcConnectionChangedNetworkInterrupted)
        events.onConnectionStatusChange(AliRtcConnectionStatusReconnecting, AliRtcConnectionChangedNetworkInterrupted)
        events.onConnectionStatusChange(AliRtcConnectionStatusConnected, AliRtcConnectionChangedNetworkInterrupted)
        events.onConnectionStatusChange(AliRtcConnectionStatusFailed, AliRtcConnectionChangedReconnectFailed)
        assertEquals(listOf(
            "onConnectionStatusChange($RECONNECTING, $NETWORK_INTERRUPTED)", "onReconnectStart()",
            "onConnectionStatusChange($RECONNECTING, $NETWORK_INTERRUPTED)",
            "onConnectionStatusChange($CONNECTED, $NETWORK_INTERRUPTED)", "onReconnectSuccess()",
            "onConnectionStatusChange($FAILED, $RECONNECT_FAILED)", "onRtcConnectionStatusFailed($AliRtcConnectionChangedReconnectFailed)"
        ), heard.names())

        heard.calls.clear()
        // An empty uid stands for the local user. Its poor upload adds onNetworkPoor and its later
        // good quality adds onConnectRecovery. "host1" is reported as a quality change only, and
        // "guest1" reaches the pusher not at all.
        events.onNetworkQualityChanged("", AliRtcNetworkQuality.AliRtcNetworkPoor, AliRtcNetworkQuality.AliRtcNetworkGood)
        events.onNetworkQualityChanged("host1", AliRtcNetworkQuality.AliRtcNetworkBad, AliRtcNetworkQuality.AliRtcNetworkBad)
        events.onNetworkQualityChanged("", AliRtcNetworkQuality.AliRtcNetworkGood, AliRtcNetworkQuality.AliRtcNetworkGood)
        events.onNetworkQualityChanged("guest1", AliRtcNetworkQuality.AliRtcNetworkBad, AliRtcNetworkQuality.AliRtcNetworkBad)
        assertEquals(listOf(
            "onNetworkQualityChange($POOR, $GOOD)", "onNetworkPoor()",
            "onNetworkQualityChange($BAD, $BAD)",
            "onNetworkQualityChange($GOOD, $GOOD)", "onConnectRecovery()"
        ), heard.names())
    }

    @Test
    fun errorsStatsAuthByeAndLowPerformanceReachThePushListener() {
        setUp()
        pushing()
        val events = engine.rtcEngineEventListener
        val notify = engine.rtcEngineNotify
        val stats = AliRtcEngine.AliRtcStats()
        val audioStats = AliRtcEngine.AliRtcLocalAudioStats()

        // Error 33620485 with an empty message is reported as onConnectFail with the text "channel
        // is invalid", while 0x1234 (4660) goes to onError with the engine's message unchanged.
        events.onOccurError(33620485, "")
        events.onOccurError(0x1234, "encoder failed")
        // The local audio stats produce no callback by themselves; the following onAliRtcStats
        // sends onPushStatistics with the overall stats, the audio stats and null, in that order.
        notify.onRtcLocalAudioStats(audioStats)
        notify.onAliRtcStats(stats)
        // The arguments are read right away because their string form goes into the expected list
        // below.
        val statistics = heard.args("onPushStatistics")
        notify.onAuthInfoWillExpire()
        notify.onAuthInfoExpired()
        notify.onBye(2)
        events.onPerformanceLow()

        assertEquals(listOf(
            "onConnectFail(33620485, channel is invalid)", "onError(4660, encoder failed)", "onPushStatistics(${statistics.joinToString()})",
            "onAuthInfoWillExpire()", "onAuthInfoExpired()", "onBye(2)", "onLowPerformance()"
        ), heard.names())
        assertEquals(listOf(stats, audioStats, null), statistics)
    }

    @Test
    fun destroyDropsTheEngineAndDestroyIfNeededKeepsItForAnRtsPush() {
        setUp()
        pushing()
        val first = engine

        // destroy leaves the call, clears the engine, the pushing flag and pushUrl, and sends
        // nothing to the pusher, not even onPushStopped.
        proxy.destroy()
        idle()
        assertNull(proxy.rtcEngine)
        assertFalse(first.isInCall)
        assertFalse(proxy.isPushing)
        assertNull(proxy.pushUrl)
        assertTrue(heard.names().isEmpty())

        // Setting up again after destroy builds a new engine instead of reusing the old one.
        setUp(rtsConfig())
        assertNotSame(first, engine)
        proxy.startPush(PUSH_URL)
        // While an RTS push is under way, destroyIfNeeded(false) keeps the engine and only
        // destroyIfNeeded(true) drops it.
        proxy.destroyIfNeeded(false)
        assertNotNull(proxy.rtcEngine)
        proxy.destroyIfNeeded(true)
        assertNull(proxy.rtcEngine)
    }

    @Test
    fun aPushUrlThatDoesNotParseStartsNothing() {
        setUp()
        // Without userId the address does not parse, so nothing joins, pushing stays off and the
        // pusher hears nothing, not even a failure.
        proxy.startPush("artc://live.aliyun.com/push/room1?sdkAppId=app1&timestamp=1700000000&token=t1")
        idle()

        assertFalse(engine.isInCall)
        assertFalse(proxy.isPushing)
        assertTrue(heard.names().isEmpty())
    }
}

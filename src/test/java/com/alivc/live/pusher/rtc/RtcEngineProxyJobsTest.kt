/*
 * Drives the shared RtcEngineProxy against a Robolectric-hosted engine whose accessors expose
 * subscriptions, remote views, encoder settings and notify hooks. Each test builds the engine,
 * registers a recording PushListener, usually starts a push, then plays, pauses or configures
 * through the proxy. It then compares the recorded callback strings and the engine's state. Work
 * the proxy posts to the main looper only shows after idle(), so every check that depends on it
 * flushes first. tearDown destroys the proxy after each test, so no engine, play or listener
 * reaches the next one.
 */
package com.alivc.live.pusher.rtc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode.BASIC_QUALITY_MODE
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType.STREAM_CAMERA
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType.STREAM_SCREEN
import com.alivc.live.player.rtc.PlayInfo
import com.alivc.live.player.rtc.PlayInfoListener
import com.alivc.live.pusher.AlivcAudioSceneModeEnum.AUDIO_SCENE_MUSIC_MODE
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig
import com.alivc.live.pusher.AlivcLivePushAudioFrame
import com.alivc.live.pusher.AlivcLiveMixStream
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.live.pusher.AlivcLivePushVideoConfig
import com.alivc.live.pusher.AlivcLiveTranscodingConfig
import com.alivc.live.pusher.AlivcResolutionEnum.RESOLUTION_1080P
import com.alivc.live.pusher.AlivcResolutionEnum.RESOLUTION_540P
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum.GOP_THREE
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyStateCode.*
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer

/** Remote play, mixing, snapshot, push image, local record and settings, through the proxy. */
@RunWith(RobolectricTestRunner::class)
class RtcEngineProxyJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * getInstance returns one shared proxy, so its state outlives a test unless tearDown clears
     * it.
     */
    private val proxy = RtcEngineProxy.getInstance()
    /**
     * Records each listener call in order; names() gives them as strings such as "onPushPaused()",
     * and calls keeps name and argument pairs.
     */
    private val heard = Calls(PushListener::class.java)
    /**
     * Read fresh each time, because the engine exists only after setUp; !! fails a test that skips
     * it.
     */
    private val engine get() = proxy.rtcEngine!!
    /**
     * Lets tests inject room events the way the engine would report them.
     */
    private val notify get() = engine.rtcEngineNotify

    private fun setUp() {
        proxy.setupEngineWithConfig(app, AlivcLivePushConfig())
        proxy.addPushListener(heard.listener)
    }

    /**
     * Flushes the main looper; results the proxy posts there appear only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts the push and clears its start-up calls, so later asserts see only the calls under
     * test.
     */
    private fun pushing() {
        proxy.startPush(PUSH_URL)
        idle()
        heard.calls.clear()
    }

    /**
     * Defaults to a camera play of guest1 in room1; each gets its own container for the remote
     * view.
     */
    private fun play(user: String = "guest1", channel: String = "room1", type: AlivcLivePlayVideoStreamType = STREAM_CAMERA) =
        PlayInfo().apply { userId = user; channelId = channel; videoStreamType = type; container = FrameLayout(app) }

    /**
     * onRemoteAudioFrame gets false from the lambda and other methods get null; the recorder is
     * registered on this PlayInfo's listeners.
     */
    private fun PlayInfo.heard() = Calls(PlayInfoListener::class.java) { if (it == "onRemoteAudioFrame") false else null }.also { listeners.register(it.listener) }

    /**
     * Each start must return 0, and the looper is flushed after each, so starts settle one at a
     * time.
     */
    private fun started(vararg infos: PlayInfo) = infos.forEach { assertEquals(0, proxy.startPlayWithPlayInfo(it)); idle() }

    /**
     * The video track subscribed for a user, null when there is none.
     */
    private fun video(user: String = "guest1") = engine.getSubscribedVideoTrack(user)

    @After
    fun tearDown() {
        // Both calls run after every test, whatever it left running.
        proxy.destroyIfNeeded(true)
        proxy.destroy()
    }

    @Test
    fun aCoHostPlayWaitsForThePushThenIsSubscribedInItsChannel() {
        setUp()
        val guest = play()
        val calls = guest.heard()
        started(guest)
        // Started before any push, the play is parked instead of subscribed, so no video track
        // exists yet.
        assertTrue(guest.isAwaitingPush)
        assertNull(video())

        // Starting the push releases the parked play and subscribes camera video and mic audio.
        proxy.startPush(PUSH_URL)
        idle()
        assertFalse(guest.isAwaitingPush)
        assertEquals(AliRtcVideoTrackCamera to AliRtcAudioTrackMic, video() to engine.getSubscribedAudioTrack("guest1"))
        // Audio subscription is heard first, then onPlayStarted, then video subscription.
        assertEquals(listOf("onAudioSubscribeState(AliRtcStatsNoSubscribe, AliRtcStatsSubscribed, 0)", "onPlayStarted()",
            "onVideoSubscribeState(AliRtcStatsNoSubscribe, AliRtcStatsSubscribed, 0)"), calls.names())
        // The remote view is the first child added to the PlayInfo's container.
        assertSame(guest.container.getChildAt(0), engine.getRemoteViewConfig("guest1", AliRtcVideoTrackCamera)!!.view)

        // While pushing, a co-host of another channel is subscribed through that channel; its
        // overlay view sits above the media layer of the first.
        val other = play("guest2", "room2").apply { overlay = true }
        val otherCalls = other.heard()
        started(other)
        assertEquals(listOf("room1", "room2"), listOf("guest1", "guest2").map(engine::getSubscribedChannel))
        assertTrue(otherCalls.names().contains("onPlayStarted()"))
        // mRequestedSubLayer is the SurfaceView's sublayer: the overlay play asks for -1, above
        // the -2 of the plain one.
        assertEquals(listOf(-2, -1), listOf(guest, other).map { ReflectionHelpers.getField<Int>(it.container.getChildAt(0), "mRequestedSubLayer") })
    }

    @Test
    fun anRtsPlayStartsOnThePullAnswerAndStops() {
        setUp()
        // An RTS play needs no push: it starts from its URL alone.
        val rts = PlayInfo().apply { playType = PlayType.RTS_URL; userId = "rts1"; rtsUrl = "artc://live.aliyun.com/play/room1?sdkAppId=app1" }
        val calls = rts.heard()
        started(rts)
        // Only onPlayStarted is heard; there is no subscription to report.
        assertEquals(listOf("onPlayStarted()"), calls.names())

        proxy.stopPlayWithPlayInfo(rts)
        idle()
        // Stop is heard last, after the looper runs.
        assertEquals("onPlayStopped()", calls.names().last())
    }

    @Test
    fun oneStreamPausesResumesMutesMovesAndStops() {
        setUp()
        pushing()
        val guest = play()
        val calls = guest.heard()
        started(guest)

        // Pausing video drops the video subscription and its view but keeps the mic audio.
        proxy.pauseVideoPlaying(guest)
        assertEquals(AliRtcVideoTrackNo to AliRtcAudioTrackMic, video() to engine.getSubscribedAudioTrack("guest1"))
        assertNull(engine.getRemoteViewConfig("guest1", AliRtcVideoTrackCamera))
        proxy.resumeVideoPlaying(guest)
        assertEquals(AliRtcVideoTrackCamera, video())
        // Muting is per user and reverses with unmute.
        proxy.muteRemoteAudio(guest)
        assertTrue(engine.isRemoteAudioMuted("guest1"))
        proxy.unmuteRemoteAudio(guest)
        assertFalse(engine.isRemoteAudioMuted("guest1"))

        val moved = FrameLayout(app)
        guest.container = moved
        // With a new container set on the PlayInfo, updatePlayView moves the remote view into it.
        proxy.updatePlayView(guest)
        assertSame(moved.getChildAt(0), engine.getRemoteViewConfig("guest1", AliRtcVideoTrackCamera)!!.view)

        // Stop unsubscribes, empties the current container and reports onPlayStopped last.
        proxy.stopPlayWithPlayInfo(guest)
        assertEquals(AliRtcVideoTrackNo, video())
        assertEquals(0, moved.childCount)
        assertEquals("onPlayStopped()", calls.names().last())
    }

    @Test
    fun pausingOneOfTwoStreamsKeepsTheOtherAndResumingBringsBackWhatIsNotPaused() {
        setUp()
        pushing()
        val camera = play()
        val screen = play(type = STREAM_SCREEN)
        // Camera and screen plays of one user combine into the Both track.
        started(camera, screen)
        assertEquals(AliRtcVideoTrackBoth, video())

        // Pausing removes one stream from the subscription, e.g. Both minus Camera leaves Screen,
        // whose view stays.
        proxy.pauseVideoPlaying(camera)
        assertEquals(AliRtcVideoTrackScreen, video())
        assertNotNull(engine.getRemoteViewConfig("guest1", AliRtcVideoTrackScreen))
        proxy.pauseVideoPlaying(screen)
        assertEquals(AliRtcVideoTrackNo, video())
        // Resume adds back only that stream: No plus Camera is Camera, then Camera plus Screen is
        // Both.
        proxy.resumeVideoPlaying(camera)
        assertEquals(AliRtcVideoTrackCamera, video())
        proxy.resumeVideoPlaying(screen)
        assertEquals(AliRtcVideoTrackBoth, video())
        proxy.pauseVideoPlaying(screen)
        assertEquals(AliRtcVideoTrackCamera, video())
    }

    @Test
    fun remotePresenceAndStreamsReachThePushListener() {
        setUp()
        pushing()
        val guest = play()
        val calls = guest.heard()
        started(guest)

        // Injected as the engine reports them: online, then tracks, then offline.
        notify.onRemoteUserOnLineNotify("guest1", 0)
        notify.onRemoteTrackAvailableNotify("guest1", AliRtcAudioTrackMic, AliRtcVideoTrackCamera)
        notify.onRemoteUserOffLineNotify("guest1", AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineQuit)

        // Order follows the notifies; the Camera track is reported as STREAM_CAMERA available.
        assertEquals(listOf("onRemoteUserEnterRoom(guest1, true)", "onRemoteUserAudioStreamState(guest1, true)",
            "onRemoteUserVideoStreamState(guest1, STREAM_CAMERA, true)", "onRemoteUserEnterRoom(guest1, false)"), heard.names())
        // The PlayInfo also hears the offline reason.
        assertEquals("onUserOffline(AliRtcUserOfflineQuit)", calls.names().last())
    }

    @Test
    fun aVideoTrackGoneClearsTheViewOfThatStreamOnly() {
        setUp()
        pushing()
        started(play(), play(type = STREAM_SCREEN))
        notify.onRemoteUserOnLineNotify("guest1", 0)
        // Screen is reported first so that its loss counts as a change.
        notify.onRemoteTrackAvailableNotify("guest1", AliRtcAudioTrackMic, AliRtcVideoTrackScreen)

        // Screen to No reports only the screen stream unavailable and clears only the screen view;
        // the camera view stays.
        notify.onRemoteTrackAvailableNotify("guest1", AliRtcAudioTrackMic, AliRtcVideoTrackNo)

        assertEquals("onRemoteUserVideoStreamState(guest1, STREAM_SCREEN, false)", heard.names().last())
        assertNull(engine.getRemoteViewConfig("guest1", AliRtcVideoTrackScreen))
        assertNotNull(engine.getRemoteViewConfig("guest1", AliRtcVideoTrackCamera))
    }

    @Test
    fun perStreamEventsReachThePlayInfo() {
        setUp()
        pushing()
        val guest = play()
        started(guest)
        // Registered after start, so start-up calls are not counted.
        val calls = guest.heard()
        val audioStats = AliRtcEngine.AliRtcRemoteAudioStats().apply { userId = "guest1" }
        val videoStats = AliRtcEngine.AliRtcRemoteVideoStats().apply { userId = "guest1" }
        val stats = AliRtcEngine.AliRtcStats()
        val frame = AliRtcEngine.AliRtcAudioFrame().apply { data = ByteArray(4) }
        fun volume(user: String, value: Int, speaking: Int) = AliRtcEngine.AliRtcAudioVolume().apply { mUserId = user; mVolume = value; mSpeechstate = speaking }

        notify.onUserAudioMuted("guest1", true)
        notify.onUserVideoMuted("guest1", true)
        notify.onRtcRemoteAudioStats(audioStats)
        notify.onRtcRemoteVideoStats(videoStats)
        notify.onAliRtcStats(stats)
        notify.onFirstRemoteAudioDecoded("guest1", 5)
        notify.onFirstRemoteVideoFrameDrawn("guest1", AliRtcVideoTrackCamera, 540, 960, 5)
        // One volume report is split: guest1's entry reaches its PlayInfo as (40, true) from
        // speech state 1, and the "0" entry reaches the push listener as the microphone volume.
        engine.audioVolumeObserver.onAudioVolume(listOf(volume("guest1", 40, 1), volume("0", 70, 0)), 110)
        // The PlayInfo's answer, false, is what the frame observer returns.
        assertFalse(engine.audioFrameObserver.onRemoteUserAudioFrame("guest1", frame))

        // dropLast(1) leaves out the frame call, whose argument is a converted frame checked
        // below.
        assertEquals(listOf("onUserAudioMuted(true)", "onUserVideoMuted(true)", "onRemoteAudioStats($audioStats)", "onRemoteVideoStats($videoStats)",
            "onRtcStats($stats)", "onFirstAudioDecoded()", "onFirstVideoFrameDrawn()", "onAudioVolume(40, true)"), calls.names().dropLast(1))
        val (last, args) = calls.calls.last()
        assertEquals("onRemoteAudioFrame", last)
        // The converted frame shares the engine frame's byte array instead of copying it.
        assertSame(frame.data, (args[0] as AlivcLivePushAudioFrame).data)
        assertEquals("onMicrophoneVolumeUpdate(70)", heard.names().last())
    }

    @Test
    fun mixTranscodingUpdatesTheTaskInSingleAndMixedLayouts() {
        setUp()
        pushing()
        // The id the mix calls must land on for this push.
        val task = EngineConverter.buildTaskId("app1", "room1", "host1", false)

        // A null config asks for a single-stream task: host1's original stream alone.
        assertEquals(0, proxy.setLiveMixTranscoding(null))
        idle()
        val single = engine.getTranscodingParam(task)!!
        assertEquals(listOf(AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingSINGLE, "host1", AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingOrigin),
            listOf(single.mixMode, single.singleParam.userId, single.singleParam.streamType))

        // Two 270-wide tiles side by side, host at x 0 and guest at x 270.
        assertEquals(0, proxy.setLiveMixTranscoding(AlivcLiveTranscodingConfig().apply {
            mixStreams = listOf("host1" to 0, "guest1" to 270).map { (user, left) -> AlivcLiveMixStream().apply { userId = user; x = left; width = 270; height = 480 } }
        }))
        idle()
        val mixed = engine.getTranscodingParam(task)!!
        assertEquals(AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingMIX, mixed.mixMode)
        // Each user gives an audio entry at x 0 and a video entry at its tile's x, in config
        // order.
        assertEquals(listOf("host1 Audio 0", "host1 Video 0", "guest1 Audio 0", "guest1 Video 270"),
            mixed.mixParam.users.map { "${it.mUserId} ${it.streamType.name.removePrefix("AliRtcLiveTranscoding")} ${it.x}" })
        // Each update reports success once, with no other listener calls.
        assertEquals(List(2) { "onUpdateLiveMixTranscodingConfig(true, null)" }, heard.names())
    }

    @Test
    fun aSnapshotGivesTheBitmap() {
        setUp()
        pushing()
        var shot: Bitmap? = null

        // 0 means accepted; the bitmap arrives only after the looper runs.
        assertEquals(0, proxy.takeSnapshot("host1", STREAM_CAMERA) { shot = it })
        idle()

        // The shot is 540 by 960.
        assertEquals(540 to 960, shot!!.width to shot!!.height)
    }

    @Test
    fun aPushImagePausesThePushAndItsRemovalResumesIt() {
        setUp()
        pushing()
        val image = File(app.cacheDir, "cover.png")
        // A 2 by 1 PNG, one red and one blue pixel.
        image.outputStream().use { Bitmap.createBitmap(intArrayOf(Color.RED, Color.BLUE), 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // A missing file is ignored: the camera stays on and no pause is heard.
        proxy.addPushImage(image.path + ".missing")
        assertTrue(engine.isCameraOn)
        // A readable image replaces the camera and pauses the push.
        proxy.addPushImage(image.path)
        assertFalse(engine.isCameraOn)
        val pixels = engine.externalImageData
        val decoded = BitmapFactory.decodeFile(image.path)
        assertEquals(listOf(2, 1), listOf(pixels.width, pixels.height))
        // The engine gets the decoded ARGB_8888 pixels: 2 pixels times 4 bytes is 8 bytes.
        assertArrayEquals(ByteBuffer.allocate(8).apply { decoded.copyPixelsToBuffer(this) }.array(), pixels.data)
        proxy.removePushImage()
        assertTrue(engine.isCameraOn)
        // One pause and one resume only; the missing file caused neither.
        assertEquals(listOf("onPushPaused()", "onPushResumed()"), heard.names())
    }

    @Test
    fun aLocalRecordStartsAndStopsWithItsEvents() {
        setUp()
        val path = File(app.cacheDir, "push.mp4").path

        // A local record needs no push.
        assertTrue(proxy.startLocalRecord(AlivcLiveLocalRecordConfig().apply { storagePath = path }))
        idle()
        proxy.stopLocalRecord()
        idle()

        // Both events carry the storage path.
        assertEquals(listOf("onLocalRecordEvent(STARTED, $path)", "onLocalRecordEvent(STOPPED, $path)"), heard.names())
    }

    @Test
    fun settingsReachTheEncoderAudioAndCamera() {
        setUp()
        pushing()
        // Held once and read after each call, so the proxy updates this object in place.
        val encoder = engine.videoEncoderConfiguration
        fun encoded() = encoder.run { listOf(dimensions.width, dimensions.height, frameRate, keyFrameInterval, bitrate, minBitrate) }

        proxy.updateVideoConfig(AlivcLivePushVideoConfig().apply { resolution = RESOLUTION_1080P; fps = 30; gop = GOP_THREE; targetBitrate = 2000 })
        // 1080P is 1080 by 1920; GOP_THREE shows as 3000, and the minimum bitrate starts at 300.
        assertEquals(listOf(1080, 1920, 30, 3000, 2000, 300), encoded())
        proxy.setTargetVideoBitrate(1800)
        proxy.setMinVideoBitrate(600)
        proxy.setMirrorMode(true)
        // Target and minimum bitrates change alone; size, fps and GOP stay.
        assertEquals(listOf(1080, 1920, 30, 3000, 1800, 600), encoded())
        assertEquals(AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeEnabled, encoder.mirrorMode)
        proxy.changeVideoResolution(RESOLUTION_540P)
        // Switching to 540P also resets the bitrates to 1000 and 300, dropping the 1800 and 600
        // set before.
        assertEquals(listOf(540, 960, 30, 3000, 1000, 300), encoded())

        assertEquals(0, proxy.setAudioProfile(BASIC_QUALITY_MODE, AUDIO_SCENE_MUSIC_MODE))
        // Live enums map to engine names: BASIC_QUALITY_MODE to AliRtcEngineBasicQualityMode,
        // AUDIO_SCENE_MUSIC_MODE to AliRtcSceneMusicMode.
        assertEquals("AliRtcEngineBasicQualityMode AliRtcSceneMusicMode", "${engine.audioProfile} ${engine.audioScenario}")
        assertEquals(0, proxy.setPlayoutVolume(50))
        assertEquals(50, engine.playoutVolume)
        // Disabling local video turns the camera off.
        assertEquals(0, proxy.enableLocalVideo(false))
        assertFalse(engine.isCameraOn)
    }

    @Test
    fun bgmStatesAndProgressAreForwarded() {
        setUp()
        // No push is needed; the injected Started state begins the progress reports.
        notify.onAudioAccompanyStateChanged(AliRtcAudioAccompanyStarted, null)
        val deadline = System.currentTimeMillis() + 2000
        // Progress is polled with short sleeps for up to two seconds, since idle() is not what
        // delivers it.
        while (!heard.names().contains("onBGMProgress(0, 0)") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(heard.names().contains("onBGMProgress(0, 0)"))

        // Each accompany state gives one BGM call, in this order.
        for (state in listOf(AliRtcAudioAccompanyPaused, AliRtcAudioAccompanyResumed, AliRtcAudioAccompanyStopped, AliRtcAudioAccompanyEnded, AliRtcAudioAccompanyFailed)) {
            notify.onAudioAccompanyStateChanged(state, null)
        }

        // Progress calls are filtered out because their count depends on timing.
        assertEquals(listOf("onBGMStarted()", "onBGMPaused()", "onBGMResumed()", "onBGMStopped()", "onBGMCompleted()", "onBGMOpenFailed()"),
            heard.names().filter { !it.startsWith("onBGMProgress") })
    }

    @Test
    fun anInvalidPlayInfoOrASnapshotOrMixWhileNotPushingGivesMinusOne() {
        setUp()
        // Without a push a snapshot is refused and its callback must never run.
        assertEquals(-1, proxy.takeSnapshot("host1", STREAM_CAMERA) { fail() })
        // A mix task is refused too without a push.
        assertEquals(-1, proxy.setLiveMixTranscoding(null))

        pushing()
        val rtsWithoutUrl = PlayInfo().apply { playType = PlayType.RTS_URL; userId = "rts1" }
        // Refused plays: null info, empty user, empty channel, the pushing user itself, and an RTS
        // play without a URL.
        for (info in listOf(null, play(user = ""), play(channel = ""), play(user = "host1"), rtsWithoutUrl)) {
            // info.toString() labels the failing case.
            assertEquals(info.toString(), -1, proxy.startPlayWithPlayInfo(info))
        }
        // None of them subscribed a video track.
        assertNull(video())
    }
}

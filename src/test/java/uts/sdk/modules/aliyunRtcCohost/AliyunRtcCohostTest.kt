/*
 * Drives the RTC co-host module both through an AliyunRtcCoHostEngineByJs object and through the
 * module's top-level functions, and checks the state of the engine that AliRtcEngine.getInstance
 * hands out for the activity. The engine's answers to join and publish are queued on the main
 * looper, so tests run them with idle, polledUntilReady or deliverAnswers before checking
 * readiness. The preview is found as a FrameLayout holding one TextureView directly under the
 * activity's decor view. Its layout params are compared with dp values converted by px.
 */
package uts.sdk.modules.aliyunRtcCohost

import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alivc.rtc.AliRtcEngine
import com.alivc.rtc.AliRtcEngineEventListener
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.Recorder

@RunWith(RobolectricTestRunner::class)
class AliyunRtcCohostTest {
    private lateinit var activity: Activity
    /**
     * Made only when a test first reads js, so tests that use only the top-level functions never
     * create one.
     */
    private var created: AliyunRtcCoHostEngineByJs? = null

    /** The object a page gets from `new AliyunRtcCoHostEngine()`. */
    private val js get() = created ?: AliyunRtcCoHostEngineByJs().also { created = it }

    /** The engine the facade made (getInstance hands out the one there is). */
    private val rtc get() = AliRtcEngine.getInstance(activity)

    @Before
    fun host() {
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
    }

    @After
    fun tearDown() {
        // Both the object and the module-level engine are destroyed, since tests use either route
        // and getInstance hands back the one engine there is.
        created?.destroyByJs()
        destroyByJs()
        UTSAndroid.setUniActivity(null)
    }

    /** The full token as the app server issues it: Base64 of the JSON of the separate fields. */
    private fun fullToken() = AliyunRtcCoHostAuthJSONObject().apply {
        val json = """{"appid":"app1","channelid":"room1","userid":"u1","nonce":"n1","timestamp":1700000000,"token":"signed"}"""
        // NO_WRAP keeps the encoded token on a single line, with no line breaks inside the Base64
        // text.
        base64Token = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * The same credentials given as separate fields; passing token = null leaves the join with
     * neither form of token.
     */
    private fun fields(token: String? = "signed") = AliyunRtcCoHostAuthJSONObject().apply {
        appId = "app1"; channelId = "room1"; userId = "u1"; nonce = "n1"; timestamp = 1700000000; this.token = token
    }

    /** Lets the engine's answers arrive. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page polls isPublishReady while the engine's answers come in. */
    private fun polledUntilReady(ready: () -> Boolean): Boolean {
        // Checks before each of up to five idle passes and once more at the end. A result that
        // needs several rounds of answers still counts, while one that never arrives returns
        // false.
        repeat(5) { if (ready()) return true; idle() }
        return ready()
    }

    /** Answers waiting on the main looper, delivered while counted. */
    private fun deliverAnswers(): Int {
        // Runs queued main-looper tasks one at a time until none are left and returns how many
        // ran, which shows how many engine answers were waiting.
        val main = shadowOf(Looper.getMainLooper())
        var n = 0
        while (!main.isIdle) { main.runOneTask(); n++ }
        return n
    }

    private fun preview(): FrameLayout? {
        val decor = activity.window.decorView as ViewGroup
        // Only direct children of the decor view are searched.
        return (0 until decor.childCount).map(decor::getChildAt)
            .firstOrNull { it is FrameLayout && it.childCount == 1 && it.getChildAt(0) is TextureView } as FrameLayout?
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 107 dp is 160.5, and adding 0.5 before toInt
     * gives 161.
     */
    private fun px(dp: Int) = (dp * activity.resources.displayMetrics.density + 0.5f).toInt()

    private fun layout(width: Number?, height: Number?, right: Number?, bottom: Number?) =
        AliyunRtcPreviewLayoutJSONObject().apply { this.width = width; this.height = height; this.right = right; this.bottom = bottom }

    @Test
    fun isSupportedWhileTheEngineClassIsThere() {
        assertTrue(isSupportedByJs(null))
    }

    @Test
    fun joinsWithAFullTokenThenPublishesAudioAndVideoUntilReady() {
        js.joinChannelByJs(fullToken(), "Host")
        js.publishLocalAudioStreamByJs(true)
        js.publishLocalVideoStreamByJs(true)

        // Right after the calls nothing has been answered yet, so the publish is not ready.
        assertFalse(js.isPublishReadyByJs())
        assertTrue(polledUntilReady { js.isPublishReadyByJs() })
        assertTrue(rtc.isInCall && rtc.isLocalAudioStreamPublished && rtc.isLocalVideoStreamPublished)
    }

    @Test
    fun aFullTokenJoinIsAnsweredWithTheTokensChannelAndUser() {
        js.joinChannelByJs(fullToken(), null)
        // The facade's own listener is kept and called from the wrapper, so recording the answer
        // does not keep the facade from seeing the join.
        val facade = rtc.rtcEngineEventListener
        val answers = ArrayList<List<Any?>>()
        rtc.setRtcEngineEventListener(object : AliRtcEngineEventListener() {
            override fun onJoinChannelResult(result: Int, channel: String?, userId: String?, elapsed: Int) {
                answers.add(listOf(result, channel, userId))
                facade.onJoinChannelResult(result, channel, userId, elapsed)
            }
        })
        idle()
        // A result of 0 carrying room1 and u1 shows the channel and user were taken from the
        // decoded token.
        assertEquals(listOf(listOf(0, "room1", "u1")), answers)
        assertTrue(rtc.isInCall)
    }

    @Test
    fun aPublishAskedBeforeJoiningWithTheSeparateFieldsAppliesOnceJoined() {
        // The top-level functions share the module's engine. A publish asked for before any join
        // is held rather than applied.
        publishLocalAudioStreamByJs(true)
        assertFalse(rtc.isLocalAudioStreamPublished)

        joinChannelByJs(fields(), null)

        assertTrue(polledUntilReady { isPublishReadyByJs() })
        assertEquals(AliRtcEngine.AliRtcConnectionStatus.AliRtcConnectionStatusConnected, rtc.currentConnectionStatus)
        assertTrue(rtc.isLocalAudioStreamPublished)
        // Only audio was requested, so video stays unpublished.
        assertFalse(rtc.isLocalVideoStreamPublished)
    }

    @Test
    fun joiningWithNeitherTokenThrows() {
        val err = assertThrows(IllegalArgumentException::class.java) { js.joinChannelByJs(fields(token = null), null) }
        assertEquals("RTC token is empty", err.message)
    }

    @Test
    fun startPreviewShowsThePreviewWhereTheLayoutSaysAndStopPreviewRemovesIt() {
        js.startPreviewByJs()
        val shown = preview()!!
        val lp = shown.layoutParams as FrameLayout.LayoutParams
        // With no setPreviewLayoutByJs call, the preview is 108 by 144 dp, 16 dp from the right
        // and 168 dp from the bottom.
        assertEquals(listOf(px(108), px(144), px(16), px(168)), listOf(lp.width, lp.height, lp.rightMargin, lp.bottomMargin))
        assertEquals(Gravity.BOTTOM or Gravity.END, lp.gravity)
        assertTrue(rtc.isCameraOn)

        js.setPreviewLayoutByJs(layout(120.9, 160, 8, 200))
        // The fraction of 120.9 is dropped before conversion, so the width matches 120 dp.
        assertEquals(listOf(px(120), px(160), px(8), px(200)), listOf(lp.width, lp.height, lp.rightMargin, lp.bottomMargin))
        // Sizes must be above 0 and margins at least 0; anything else, or null, keeps the value.
        js.setPreviewLayoutByJs(layout(0, null, -1, 0))
        assertEquals(listOf(px(120), px(160), px(8), 0), listOf(lp.width, lp.height, lp.rightMargin, lp.bottomMargin))
        // Changing the layout updates the same container in place rather than adding a new one.
        assertSame(shown, preview())

        js.stopPreviewByJs()
        assertNull(preview())
        assertFalse(rtc.isCameraOn)
    }

    @Test
    fun switchCameraTurnsTheFrontMirrorOfThePreviewOffAndOn() {
        js.startPreviewByJs()
        val view = preview()!!.getChildAt(0)
        // The front camera's preview starts mirrored with scaleX -1, and each switch flips it
        // between 1 and -1.
        assertEquals(-1f, view.scaleX)

        js.switchCameraByJs()
        assertEquals(1f, view.scaleX)
        js.switchCameraByJs()
        assertEquals(-1f, view.scaleX)
    }

    @Test
    fun channelProfileClientRoleAndAudioOnlyModeLeaveAVideoPublishAsItIs() {
        js.joinChannelByJs(fields(), null)
        js.publishLocalVideoStreamByJs(true)
        assertTrue(polledUntilReady { js.isPublishReadyByJs() })

        js.setChannelProfileByJs("AliRTCSdkInteractiveLive")
        js.setClientRoleByJs("AliRTCSdkInteractive")
        js.setAudioOnlyModeByJs(true)

        // The profile, role and audio-only calls leave the camera, the video publish and readiness
        // as they were.
        assertTrue(rtc.isCameraOn && rtc.isLocalVideoStreamPublished)
        assertTrue(js.isPublishReadyByJs())
    }

    @Test
    fun leaveChannelEndsTheCallAndThePublish() {
        js.joinChannelByJs(fields(), null)
        js.publishLocalAudioStreamByJs(true)
        assertTrue(polledUntilReady { js.isPublishReadyByJs() })

        js.leaveChannelByJs()

        assertFalse(rtc.isInCall || rtc.isLocalAudioStreamPublished)
        assertFalse(js.isPublishReadyByJs())
    }

    @Test
    fun destroyTearsTheEngineDownAndALaterJoinRunsOnANewOne() {
        js.startPreviewByJs()
        js.joinChannelByJs(fields(), null)
        idle()
        // The engine instance from before destroy, kept to compare with the one a later join gets.
        val first = rtc

        js.destroyByJs()
        assertNull(preview())
        assertFalse(first.isInCall)

        js.joinChannelByJs(fields(), null)
        js.publishLocalAudioStreamByJs(true)
        assertTrue(polledUntilReady { js.isPublishReadyByJs() })
        // The later join ran on a new instance from getInstance, not on the destroyed one.
        assertTrue(rtc !== first && rtc.isInCall)
    }

    @Test
    fun permissionsAnswerOneAndEventsAndViewSettingsDoNothing() {
        val camera = Recorder()
        val mic = Recorder()
        val listener = Recorder()
        // The permission checks answer 1, and both request callbacks are called with 1.
        assertEquals(1, checkCameraPermissionByJs())
        assertEquals(1, checkMicrophonePermissionByJs())
        requestCameraPermissionByJs(camera)
        requestMicrophonePermissionByJs(mic)
        assertEquals(listOf(1, 1), listOf(camera.last, mic.last))

        // These calls are accepted without effect: the join's answer reaches no page listener and
        // no preview appears.
        onByJs("onJoinChannelResult", listener)
        js.setRemoteViewConfigByJs(View(activity), "u2", 1)
        js.setCameraCapturerConfigurationByJs(_uO("cameraDirection" to 1))
        js.setCameraCapturerContentHintByJs("motion")
        js.joinChannelByJs(fields(), null)
        idle()
        offByJs("onJoinChannelResult", listener)

        assertTrue(listener.calls.isEmpty())
        assertNull(preview())
    }

    @Test
    fun callbacksOfAnEarlierJoinAreIgnored() {
        js.joinChannelByJs(fields(), null)
        // The join's answer comes after the leave; the engine passes it on all the same.
        js.leaveChannelByJs()
        // idle delivers the join's answer only after the leave, and the call state and readiness
        // must still reflect the leave.
        idle()

        assertFalse(rtc.isInCall)
        assertFalse(js.isPublishReadyByJs())
    }

    @Test
    fun aPublishIsNotSubmittedAgainBeforeTheRetryDelay() {
        js.joinChannelByJs(fields(), null)
        // The join's answer is delivered first, so only publish answers are left on the looper.
        idle()

        js.publishLocalAudioStreamByJs(true)
        assertFalse(js.isPublishReadyByJs())
        // One publish puts exactly one answer on the looper, and readiness waits for it.
        assertEquals(1, deliverAnswers())
        assertTrue(js.isPublishReadyByJs())

        js.publishLocalAudioStreamByJs(false)
        js.publishLocalAudioStreamByJs(true)
        // Even after 1.5 s only two answers are waiting for the off and the on, and readiness
        // stays false until they run.
        Thread.sleep(1500)
        assertFalse(js.isPublishReadyByJs())
        assertEquals(2, deliverAnswers())
    }

    @Test
    fun disablingAVideoPublishBeforeJoiningStopsCaptureAndRemovesThePreview() {
        js.publishLocalVideoStreamByJs(true)
        // A video publish before joining starts local capture and shows the preview at once.
        assertNotNull(preview())
        assertTrue(rtc.isCameraOn)

        js.publishLocalVideoStreamByJs(false)

        assertNull(preview())
        assertFalse(rtc.isCameraOn)
    }
}

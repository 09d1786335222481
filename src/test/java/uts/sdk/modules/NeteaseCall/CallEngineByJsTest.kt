/*
 * Robolectric tests of CallEngineByJs, the JS-facing call API, driven the way a page uses it.
 * host() installs the application and a started activity in UTSAndroid, then creates the engine
 * and sets it up with an app key. release() removes every listener, logs out and destroys, so each
 * test starts from a fresh setup. The ok and fail Recorders stand in for JS success and fail
 * callbacks. The CallKitBridge singleton exposes what the engine passed on (call parameters, rtc
 * uid, media switches), and tests read those fields after each call.
 */
package uts.sdk.modules.NeteaseCall

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode
import com.netease.nimlib.sdk.NIMClient
import com.netease.yunxin.kit.call.p2p.NECallEngine
import com.netease.yunxin.kit.call.p2p.model.NECallConfig
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo
import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager
import com.netease.yunxin.nertc.ui.hybird.CallForegroundService
import com.netease.yunxin.nertc.ui.hybird.CallKitBridge
import com.netease.yunxin.nertc.ui.hybird.FloatingWindowManager
import com.netease.yunxin.nertc.ui.view.CallLayout
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import testutil.Recorder
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallEngineByJsTest {
    companion object {
        /**
         * The names the engine dispatches to onByJs listeners; the last, onIncomingBannerClick, is
         * the one not raised by the event test.
         */
        val EVENTS = listOf("onCallReceived", "onCallConnected", "onCallTypeChange", "onCallEnd", "onVideoAvailable",
            "onVideoMuted", "onAudioMuted", "onFloatWindowClick", "onIncomingBannerClick")
    }

    private lateinit var app: Application
    private lateinit var activity: Activity
    private lateinit var engine: CallEngineByJs
    /**
     * The same bridge instance the engine uses, shared across tests.
     */
    private val bridge = CallKitBridge.getInstance()
    private val ok = Recorder()
    private val fail = Recorder()

    @Before
    fun host() {
        app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The context and activity must be set before the engine is built and set up.
        UTSAndroid.appContext = app
        UTSAndroid.setUniActivity(activity)
        engine = CallEngineByJs()
        engine.setupByJs(InitParamsJSONObject().apply { appKey = "key" })
    }

    @After
    fun release() {
        EVENTS.forEach { engine.offByJs(it) }
        engine.logoutByJs(CallbackParamsJSONObject())
        engine.destroyByJs()
    }

    private fun login() = engine.loginByJs(LoginParamsJSONObject().apply { accountId = "alice"; token = "t" })
    /**
     * callType is a Number, so a Double such as the default 2.0 is accepted and later reads back
     * as the integer 2 in the call info.
     */
    private fun call(type: Number = 2.0, options: UTSJSONObject? = null) = engine.callByJs(CallParamsJSONObject().apply {
        accountId = "bob"; callType = type; params = options; success = ok; fail = this@CallEngineByJsTest.fail
    })
    private fun callbacks() = CallbackParamsJSONObject().apply { success = ok; fail = this@CallEngineByJsTest.fail }
    /**
     * Puts the engine in a connected call: an incoming invite from bob with type 1 is accepted
     * with null params, which the engine allows.
     */
    private fun inCall() { login(); bridge.receiveInvite("bob", 1); engine.acceptByJs(null) }
    private fun listen(event: String) = Recorder().also { engine.onByJs(event, it) }
    /**
     * Reads the "info" entry of the first argument the listener received last.
     */
    private fun info(r: Recorder) = (r.last as UTSJSONObject)["info"]

    @Test
    fun versionIsTheKitsAndSetupSucceedsWithTheRtcUid() {
        assertEquals(CallKitBridge.getVersion(), CallEngineByJs.getVersionByJs())
        // An Int currentUserRtcUid of 7 reaches the bridge as the Long 7.
        engine.setupByJs(InitParamsJSONObject().apply { appKey = "key"; params = _uO("currentUserRtcUid" to 7); success = ok })
        assertEquals(1, ok.calls.size)
        assertEquals(7L, bridge.rtcUid)
    }

    @Test
    fun loginKeepsTheAccountAndLogoutDropsIt() {
        engine.loginByJs(LoginParamsJSONObject().apply { accountId = "alice"; token = "t"; success = ok })
        assertEquals("alice", NIMClient.getCurrentAccount())
        engine.logoutByJs(callbacks())
        assertNull(NIMClient.getCurrentAccount())
        // Both login and logout call success once, so there are two calls in all.
        assertEquals(2, ok.calls.size)
    }

    @Test
    fun callFailsBeforeLoginAndReachesThePeerAfter() {
        call()
        // Failures arrive as a code and a message, here -1 with the not-logged-in text.
        assertEquals(listOf(-1, "please call login method first"), fail.calls.single())
        login()
        // The nested pushConfig maps pushTitle onto the config and turns the pushPayload object
        // into the JSON text {"room":7}.
        call(options = _uO("extraInfo" to "hi", "pushConfig" to _uO("pushTitle" to "Alice calls", "pushPayload" to _uO("room" to 7))))
        assertEquals(1, ok.calls.size)
        val info = engine.getCallInfoByJs()!!
        assertEquals(listOf("alice", "bob", 2, NECallInfo.CALLING), listOf(info.currentAccId, info.peerAccId, info.callType, info.callStatus))
        val sent = bridge.callParam!!
        assertEquals(listOf("hi", NECallPushConfig(true, "Alice calls", null, "{\"room\":7}", true)), listOf(sent.extraInfo, sent.pushConfig))
    }

    @Test
    fun acceptConnectsAnIncomingCallAndHangupEndsIt() {
        login()
        bridge.receiveInvite("bob", 1)
        // Accepting moves the call to IN_CALL, and hanging up clears the call info to null.
        engine.acceptByJs(AcceptParamsJSONObject().apply { success = ok })
        assertEquals(NECallInfo.IN_CALL, engine.getCallInfoByJs()!!.callStatus)
        engine.hangupByJs(HangupParamsJSONObject().apply { success = ok })
        assertEquals(2, ok.calls.size)
        assertNull(engine.getCallInfoByJs())
    }

    @Test
    fun switchCallTypeChangesTheTypeAndTellsSignalControlAsANetworkError() {
        val params = SwitchCallTypeParamsJSONObject().apply { callType = 2.0; state = 1.0; success = ok; fail = this@CallEngineByJsTest.fail }
        // Switching with no call in progress fails with -1 and the message asserted below.
        engine.switchCallTypeByJs(params)
        assertEquals(listOf(-1, "网络异常"), fail.calls.single())
        inCall()
        engine.switchCallTypeByJs(params)
        // After the switch the call that started as type 1 now has type 2.
        assertEquals(2, engine.getCallInfoByJs()!!.callType)
        assertEquals(1, ok.calls.size)
    }

    @Test
    fun anUnansweredCallEndsAfterTheTimeout() {
        val ended = listen("onCallEnd")
        login()
        // The fractional part is dropped, so 5000.9 gives 5000 ms: nothing ends at 4999 ms, and
        // one more millisecond ends the call with reason "timeout".
        engine.setTimeoutByJs(5000.9)
        call()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        assertTrue(ended.calls.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("timeout", (info(ended) as NECallEndInfo).reason)
    }

    @Test
    fun eventsReachTheirListenersUnderTheirNames() {
        val heard = EVENTS.associateWith { listen(it) }
        // The overlay permission lets the float window start, so its click can raise
        // onFloatWindowClick.
        ShadowSettings.setCanDrawOverlays(true)
        engine.startFloatWindowByJs(CallbackParamsJSONObject())
        inCall()
        // Plain Ints work here as well as the Doubles used elsewhere.
        engine.switchCallTypeByJs(SwitchCallTypeParamsJSONObject().apply { callType = 2; state = 1 })
        // The kit's delegates are called directly to stand for remote video and audio changes from
        // bob.
        NECallEngine.sharedInstance().delegates.forEach {
            it.onVideoAvailable("bob", true); it.onVideoMuted("bob", true); it.onAudioMuted("bob", false)
        }
        FloatingWindowManager.click()
        engine.hangupByJs(HangupParamsJSONObject())
        // Every event but the banner click must have reached its listener exactly once; the event
        // name is the assertion message.
        EVENTS.dropLast(1).forEach { assertEquals(it, 1, heard.getValue(it).calls.size) }
        assertEquals("bob", (heard.getValue("onAudioMuted").last as UTSJSONObject)["userId"])
        assertEquals("hangup", (info(heard.getValue("onCallEnd")) as NECallEndInfo).reason)
    }

    @Test
    fun theFloatWindowShowsOnlyWithTheOverlayPermission() {
        engine.startFloatWindowByJs(callbacks())
        // Without the overlay permission the float window fails with code 0 and an empty message
        // and stays hidden.
        assertEquals(listOf(0, ""), fail.calls.single())
        assertFalse(engine.isFloatWindowVisibleByJs())
        ShadowSettings.setCanDrawOverlays(true)
        engine.startFloatWindowByJs(callbacks())
        assertEquals(1, ok.calls.size)
        assertTrue(engine.isFloatWindowVisibleByJs())
        engine.stopFloatWindowByJs()
        assertFalse(engine.isFloatWindowVisibleByJs())
    }

    @Test
    fun pictureInPictureTakesTheActivityIntoIt() {
        engine.startPictureInPictureByJs(callbacks())
        assertEquals(1, ok.calls.size)
        assertTrue(activity.isInPictureInPictureMode)
    }

    @Test
    fun theBannerNeedsTheOverlayPermissionAndATapBringsTheAppForward() {
        // Without the overlay permission, enabling returns false and opens the overlay settings
        // screen for the app's own package.
        assertFalse(engine.setIncomingBannerEnabledByJs(true))
        assertEquals("package:com.misalor.app", shadowOf(activity).nextStartedActivity.dataString)
        // With the banner not enabled, showing it does nothing.
        engine.showIncomingBannerByJs("bob", 1)
        assertNull(IncomingCallBannerManager.shown)
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(engine.setIncomingBannerEnabledByJs(true))
        val tapped = listen("onIncomingBannerClick")
        // With permission and the banner enabled, showing it records bob; a tap raises
        // onIncomingBannerClick and restarts the host activity.
        engine.showIncomingBannerByJs("bob", 1.0)
        assertEquals("bob", IncomingCallBannerManager.shown!!.accountId)
        IncomingCallBannerManager.click()
        assertEquals(1, tapped.calls.size)
        assertEquals(activity.javaClass.name, shadowOf(activity).nextStartedActivity.component!!.className)
        engine.cancelIncomingBannerByJs()
        assertNull(IncomingCallBannerManager.shown)
    }

    @Test
    fun localMediaSwitchesAndUnmutingVideoEnablesItFirst() {
        // The media calls return 0 on success.
        assertEquals(0, engine.enableLocalVideoByJs(false))
        assertFalse(bridge.localVideoEnabled)
        // Unmuting video enables local video first, which turns bridge.localVideoEnabled back on
        // after the earlier disable.
        assertEquals(0, engine.muteLocalVideoByJs(false))
        assertTrue(bridge.localVideoEnabled)
        assertEquals(0, engine.muteLocalAudioByJs(true))
        assertTrue(bridge.localAudioMuted)
        engine.switchCameraByJs(1.0)
        assertEquals(1, bridge.camera)
        assertEquals(0, engine.setSpeakerphoneOnByJs(true))
        assertTrue(engine.isSpeakerphoneOnByJs())
        assertEquals(0, engine.setAINSModeByJs(NERtcAudioAINSMode.STRONG))
        assertEquals(NERtcAudioAINSMode.STRONG, bridge.ainsMode)
    }

    @Test
    fun switchCallTypeConfirmKeepsEnableOfflineOrTakesTrue() {
        assertNull(engine.getCallConfigByJs())
        // With no config set, the second field becomes true, so (true, false) gives
        // NECallConfig(true, true, false).
        engine.setSwitchCallTypeConfirmByJs(true, false)
        assertEquals(NECallConfig(true, true, false), engine.getCallConfigByJs())
        engine.setCallConfigByJs(NECallConfig(false, false, false))
        // With a config present its first field is kept, so (false, true) over (false, false,
        // false) gives (false, false, true).
        engine.setSwitchCallTypeConfirmByJs(false, true)
        assertEquals(NECallConfig(false, false, true), engine.getCallConfigByJs())
    }

    @Test
    fun theRecordProviderGetsEachEndedCall() {
        val records = ArrayList<String>()
        // The provider gets the call info and the end info once for each call that ends.
        engine.setCallRecordProviderByJs { info, end -> records.add(info.peerAccId + " " + end.reason) }
        inCall()
        engine.hangupByJs(HangupParamsJSONObject())
        assertEquals(listOf("bob hangup"), records)
    }

    @Test
    fun autoFloatingWindowWhenHomeOnlyLogs() {
        // System.out is swapped to capture the single log line and restored in finally even when
        // the call throws.
        val out = ByteArrayOutputStream()
        val old = System.out
        System.setOut(PrintStream(out, true))
        try { engine.setAutoFloatingWindowWhenHomeEnabledByJs(true) } finally { System.setOut(old) }
        assertEquals("【CallEngine】【Android】 setAutoFloatingWindowWhenHomeEnabled, enable: true", out.toString().trim())
    }

    @Test
    fun hasPermissionAsksAndroidForTheMicrophoneAndCamera() {
        // Type 2 needs both the microphone and the camera, so with only RECORD_AUDIO granted the
        // failure names CAMERA.
        val options = PermissionOptionsJSONObject().apply { type = 2; success = ok; fail = this@CallEngineByJsTest.fail }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        engine.hasPermissionByJs(options)
        assertEquals(listOf(-1, "permission denied: android.permission.CAMERA"), fail.calls.single())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        engine.hasPermissionByJs(options)
        assertEquals(1, ok.calls.size)
    }

    @Test
    fun theForegroundServiceStartsWithTheCallTypeAndStops() {
        // The Double 2.0 reaches the service intent as the int extra callType 2, and stopping with
        // 2 stops the same component.
        engine.startServiceByJs(2.0)
        val started = shadowOf(app).nextStartedService
        assertEquals(CallForegroundService::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("callType", 0))
        engine.stopServiceByJs(2)
        assertEquals(started.component, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun bringAppToForegroundReordersTheActivityToTheFront() {
        engine.bringAppToForegroundByJs()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(activity.javaClass.name, intent.component!!.className)
        // The flags must be exactly NEW_TASK together with REORDER_TO_FRONT, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, intent.flags)
    }

    @Test
    fun destroyEndsTheCallAndTheKitNeedsSetupAgain() {
        val ended = listen("onCallEnd")
        login()
        call()
        // Destroying during an outgoing call ends it with reason "destroyed", and calls made after
        // that fail with "not initialized" until setup runs again.
        engine.destroyByJs()
        assertEquals("destroyed", (info(ended) as NECallEndInfo).reason)
        call()
        assertEquals(listOf(-1, "not initialized"), fail.calls.single())
    }

    @Test
    fun theComponentBuildsACallLayoutOnItsContextThroughItsLifecycle() {
        // The component is driven through its whole lifecycle in order, and the CallLayout it
        // loads is built on the host activity's context.
        val component = CallViewComponent(UniSDKInstance(activity), null, null)
        component.created()
        val view: CallLayout = component.NVLoad()
        component.NVLoaded(); component.NVLayouted(); component.NVUpdateStyles(Map())
        component.NVBeforeUnload(); component.NVUnloaded(); component.unmounted()
        assertEquals(activity, view.context)
    }
}

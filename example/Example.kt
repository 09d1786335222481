/*
 * Drives several plugin modules the way a page's script would, inside a Robolectric JUnit run, and
 * prints each callback's arguments so the output can be read or compared. Before every test,
 * host() builds a resumed activity and registers it with the UTS runtime as both app context and
 * current activity. Each test then calls one plugin's ByJs entry points in a fixed order.
 * Callbacks are UTSCallback objects from js(), which print their label and arguments. Work queued
 * on the main looper runs only when a test drains the looper's shadow, so the printouts depend on
 * where those drains sit.
 */
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.axVideoCover.GetVideoCoverOptionsJSONObject
import uts.sdk.modules.axVideoCover.getVideoCoverByJs
import uts.sdk.modules.axiangAliplaye.AxiangAliplayeFacade
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import testutil.FakeMediaStore
import uts.sdk.modules.hansScreenCapture.AllowScreenCaptureOptionsJSONObject
import uts.sdk.modules.hansScreenCapture.DisableAppSwitcherProtectionOptionsJSONObject
import uts.sdk.modules.hansScreenCapture.EnableAppSwitcherProtectionOptionsJSONObject
import uts.sdk.modules.hansScreenCapture.GetPermissionsOptions
import uts.sdk.modules.hansScreenCapture.GetPermissionsOptionsJSONObject
import uts.sdk.modules.hansScreenCapture.PreventScreenCaptureOptionsJSONObject
import uts.sdk.modules.hansScreenCapture.addScreenshotListenerByJs
import uts.sdk.modules.hansScreenCapture.allowScreenCaptureByJs
import uts.sdk.modules.hansScreenCapture.disableAppSwitcherProtectionByJs
import uts.sdk.modules.hansScreenCapture.enableAppSwitcherProtectionByJs
import uts.sdk.modules.hansScreenCapture.getPermissionsByJs
import uts.sdk.modules.hansScreenCapture.isAvailableByJs
import uts.sdk.modules.hansScreenCapture.isLogEnabledByJs
import uts.sdk.modules.hansScreenCapture.preventScreenCaptureByJs
import uts.sdk.modules.hansScreenCapture.requestPermissionsByJs
import uts.sdk.modules.hansScreenCapture.setLogEnabledByJs
import uts.sdk.modules.aliyunRtcCohost.AliyunRtcCoHostAuthJSONObject
import uts.sdk.modules.aliyunRtcCohost.AliyunRtcCoHostEngineByJs
import uts.sdk.modules.aliyunRtcCohost.AliyunRtcPreviewLayoutJSONObject
import uts.sdk.modules.aliyunRtcCohost.checkCameraPermissionByJs
import uts.sdk.modules.aliyunRtcCohost.checkMicrophonePermissionByJs
import uts.sdk.modules.aliyunRtcCohost.isSupportedByJs
import uts.sdk.modules.aliyunRtcCohost.requestCameraPermissionByJs
import uts.sdk.modules.aliyunRtcCohost.requestMicrophonePermissionByJs
import android.widget.FrameLayout
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType
import com.alivc.live.player.rtc.PlayInfo
import com.alivc.live.player.rtc.PlayInfoListener
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig
import com.alivc.live.pusher.AlivcLiveMixStream
import com.alivc.live.pusher.AlivcLivePushConfig
import com.alivc.live.pusher.AlivcLiveTranscodingConfig
import com.alivc.live.pusher.rtc.PushListener
import com.alivc.live.pusher.rtc.RtcEngineProxy
import com.alivc.rtc.AliRtcEngine
import java.io.File
import java.lang.reflect.Proxy
import com.netease.yunxin.nertc.ui.banner.IncomingCallBannerManager
import com.netease.yunxin.nertc.ui.hybird.CallKitBridge
import io.dcloud.uts._uO
import org.robolectric.shadows.ShadowSettings
import uts.sdk.modules.NeteaseCall.*

/**
 * The hosts' part, run under Robolectric: an activity is handed to the runtime, then each plugin
 * is called as a page's script would call it, and every callback's payload is printed.
 * Run one plugin with `mvn -B test -Pexample -Dtest=Example#axVideoCover`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    // Set afresh by host() before each test; it is lateinit, so reading it before host() has run
    // throws instead of yielding null.
    private lateinit var activity: Activity

    /** A JS function that prints what it is called with. */
    private fun js(name: String) = object : UTSCallback() {
        // Accepts any number of arguments and prints one line per call: the label, then the
        // arguments turned into a list and serialized by the runtime's JSON. It returns null to
        // whoever invoked it.
        override fun invoke(vararg args: Any?): Any? {
            println("$name ${JSON.stringify(args.toList())}")
            return null
        }
    }

    @Before
    fun host() {
        // setup() takes the activity through create, start and resume, so it is already resumed
        // when any plugin is called.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both values are held statically by the runtime, so each test's host() overwrites what
        // the previous test registered.
        UTSAndroid.appContext = activity.applicationContext
        UTSAndroid.setUniActivity(activity)
    }

    @Test
    fun axVideoCover() {
        // Robolectric's retriever shadow keys frames by data source and time in microseconds:
        // 2_000_000 is 2 s. The frame is a 64x36 bitmap filled solid blue.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/DCIM/clip.mp4", 2_000_000L,
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        // For this second path setDataSource throws the given exception, so the loop calls the
        // plugin once with a source that has a frame and once with one that cannot be opened.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/DCIM/missing.mp4"),
            IllegalArgumentException("setDataSource failed: status = 0x80000000"))
        for (src in listOf("/sdcard/DCIM/clip.mp4", "/sdcard/DCIM/missing.mp4")) {
            // A fresh options object per source keeps each call's callbacks labelled with its own
            // path.
            val options = object : GetVideoCoverOptionsJSONObject() {}
            options.src = src
            options.time = 2000
            options.quality = 80
            options.success = js("getVideoCover($src) success")
            options.fail = js("getVideoCover($src) fail")
            getVideoCoverByJs(options)
        }
        Thread.sleep(1000) // the covers are written on threads of their own
    }

    @Test
    fun wxapi() {
        // Each entry activity is loaded by name and started with an intent that names it as the
        // component; Class.forName throws if the class is not on the test classpath, which fails
        // the test.
        for (name in listOf("com.misalor.app.wxapi.WXEntryActivity", "com.misalor.app.wxapi.WXPayEntryActivity")) {
            val intent = Intent().setComponent(ComponentName("com.misalor.app", name))
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
            // isFinishing is true when the activity called finish() while setup() was running its
            // lifecycle.
            println("WeChat started $name: ${started.javaClass.name}, finishing=${started.isFinishing}")
        }
    }

    @Test
    fun axiangAliplaye() {
        // The facade's view becomes the whole content, so its first child is what the test treats
        // as the controls and checks with isShown.
        val facade = AxiangAliplayeFacade(activity)
        activity.setContentView(facade.view)
        val controls = facade.view.getChildAt(0)
        // Android tells the views of each mode change with a configuration change.
        val modeChanged = { activity.window.decorView.dispatchConfigurationChanged(Configuration(activity.resources.configuration)) }
        // Each step follows the same order: change mode, tell the views through a copy of the
        // current configuration, drain the main looper so posted view updates run, then print.
        println("enterPip ${facade.enterPip()}")
        modeChanged()
        shadowOf(activity.mainLooper).idle()
        println("in pip ${facade.isCurrentlyInPip}, controls shown ${controls.isShown}")
        activity.moveTaskToBack(true) // the window dismissed
        modeChanged()
        shadowOf(activity.mainLooper).idle()
        // isShown is true only while the view and all its ancestors are visible and attached to a
        // window, so this second print reflects the state after the task moved back.
        println("in pip ${facade.isCurrentlyInPip}, controls shown ${controls.isShown}")
    }

    @Test
    fun hansScreenCapture() {
        val main = shadowOf(Looper.getMainLooper()) // the plugin answers on the main thread
        // Infix `and` binds tighter than `!=`, so this reads (flags and FLAG_SECURE) != 0: true
        // while the window carries the secure flag.
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        println("isAvailable ${isAvailableByJs()}")
        preventScreenCaptureByJs(PreventScreenCaptureOptionsJSONObject().apply {
            key = "video"; success = js("preventScreenCapture success"); fail = js("preventScreenCapture fail")
        })
        // Draining here lets the callbacks and any window change queued on the main thread run
        // before the flag is printed.
        main.idle()
        println("FLAG_SECURE ${secure()}")
        FakeMediaStore.install() // the device's media store; the system saves a screenshot in it
        // The listener is registered before the screenshot row is inserted and removed only after
        // the drain, so anything reported about that row runs while it is still subscribed.
        val subscription = addScreenshotListenerByJs(js("screenshot"))
        // The row's file name and relative path are shaped like a system screenshot's, in the
        // screenshots folder under Pictures.
        activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            FakeMediaStore.image("Screenshot_20250101-101010.png", "Pictures/Screenshots/"))
        main.idle()
        subscription.remove()
        // The same key, "video", that preventScreenCapture used is passed here; the second
        // FLAG_SECURE print shows the outcome.
        allowScreenCaptureByJs(AllowScreenCaptureOptionsJSONObject().apply {
            key = "video"; success = js("allowScreenCapture success"); complete = js("allowScreenCapture complete")
        })
        main.idle()
        println("FLAG_SECURE ${secure()}")
        getPermissionsByJs(GetPermissionsOptionsJSONObject().apply { success = js("getPermissions success") })
        val granted = js("requestPermissions success")
        // This options class takes a Kotlin lambda rather than a UTSCallback, so the printing
        // callback is wrapped and called with the lambda's single argument.
        requestPermissionsByJs(GetPermissionsOptions(success = { granted.invoke(it) }))
        // Robolectric records the activity's last permission request instead of showing a dialog;
        // its request code and permissions are reused to grant them and to forward the result.
        val asked = shadowOf(activity).lastRequestedPermission // the user allows; the activity forwards it
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        UTSAndroid.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Enable and disable run back to back; the single drain afterwards runs whatever both
        // queued on the main thread.
        enableAppSwitcherProtectionByJs(EnableAppSwitcherProtectionOptionsJSONObject().apply {
            blurIntensity = 20; success = js("enableAppSwitcherProtection success")
        })
        disableAppSwitcherProtectionByJs(DisableAppSwitcherProtectionOptionsJSONObject().apply {
            complete = js("disableAppSwitcherProtection complete")
        })
        main.idle()
        // The setter and getter run with no drain between them, so the print shows the value
        // straight after the call.
        setLogEnabledByJs(false)
        println("isLogEnabled ${isLogEnabledByJs()}")
    }

    @Test
    fun aliyunRtcCohost() {
        println("isSupported ${isSupportedByJs(null)}")
        println("checkCameraPermission ${checkCameraPermissionByJs()}, checkMicrophonePermission ${checkMicrophonePermissionByJs()}")
        // Both requests answer through printing callbacks; unlike hansScreenCapture, no grant
        // result is forwarded here.
        requestCameraPermissionByJs(js("requestCameraPermission"))
        requestMicrophonePermissionByJs(js("requestMicrophonePermission"))
        val engine = AliyunRtcCoHostEngineByJs()
        // The layout is set before startPreview, with a size of 120 by 160 and offsets of 12 from
        // the right and 200 from the bottom.
        engine.setPreviewLayoutByJs(AliyunRtcPreviewLayoutJSONObject().apply { width = 120; height = 160; right = 12; bottom = 200 })
        engine.startPreviewByJs()
        engine.joinChannelByJs(AliyunRtcCoHostAuthJSONObject().apply {
            appId = "app1"; channelId = "room1"; userId = "host1"; nonce = "n1"; timestamp = 1700000000; token = "signed-token"
        }, "Host")
        engine.publishLocalAudioStreamByJs(true)
        engine.publishLocalVideoStreamByJs(true)
        // Each poll prints before it drains, so poll 1 shows the state before any queued engine
        // answer has run and polls 2 and 3 after one and two drains.
        for (poll in 1..3) {
            println("isPublishReady (poll $poll) ${engine.isPublishReadyByJs()}")
            shadowOf(activity.mainLooper).idle() // the engine's answers arrive on the main looper
        }
        engine.switchCameraByJs()
        engine.leaveChannelByJs()
        // No drain runs between leaveChannel and this read.
        println("isPublishReady after leaveChannel ${engine.isPublishReadyByJs()}")
        engine.destroyByJs()
        // Only IllegalArgumentException is caught and printed; any other exception escapes and
        // fails the test, and a join that throws nothing prints nothing.
        try {
            engine.joinChannelByJs(AliyunRtcCoHostAuthJSONObject().apply { channelId = "room1"; userId = "host1" })
        } catch (err: IllegalArgumentException) {
            println("joinChannel without a token throws: ${err.message}")
        }
    }

    @Test
    fun rtcEngineProxy() {
        val main = shadowOf(Looper.getMainLooper())
        /** A listener that prints every call it gets (and answers false where asked). */
        fun <T> printing(type: Class<T>, name: String): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args!![0]
                "hashCode" -> System.identityHashCode(self)
                "toString" -> name
                else -> println("$name.${method.name} ${args?.toList() ?: "[]"}").let { if (method.returnType == Boolean::class.javaPrimitiveType) false else null }
            }
        })
        // One shared instance, reused below for a second session after destroy().
        val proxy = RtcEngineProxy.getInstance()
        // The URL has the form toRtcAuthInfo parses: channel room1, sdkAppId app1, userId host1, a
        // numeric timestamp and token t1.
        val url = "artc://live.aliyun.com/push/room1?sdkAppId=app1&userId=host1&timestamp=1700000000&token=t1"

        // An interactive push; the engine answers on the main looper.
        proxy.setupEngineWithConfig(activity, AlivcLivePushConfig())
        // The listener is added after setup and before startPush, so it is in place for the push's
        // first answers.
        proxy.addPushListener(printing(PushListener::class.java, "PushListener"))
        proxy.startPush(url)
        main.idle()
        // Read after the drain, once the engine's answers to startPush have run.
        println("isPushing=${proxy.isPushing} pushUrl=${proxy.pushUrl}")
        // A co-host comes online (the server's part); the pusher plays, snapshots and mixes them.
        val notify = proxy.rtcEngine.rtcEngineNotify
        notify.onRemoteUserOnLineNotify("guest1", 0)
        notify.onRemoteTrackAvailableNotify("guest1", AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera)
        // The guest's video goes into a new FrameLayout, and its listener prints every play event
        // for guest1.
        val guest = PlayInfo().apply { userId = "guest1"; channelId = "room1"; container = FrameLayout(activity) }
        guest.listeners.register(printing(PlayInfoListener::class.java, "PlayInfoListener(guest1)"))
        proxy.startPlayWithPlayInfo(guest)
        main.idle()
        proxy.takeSnapshot("guest1", AlivcLivePlayVideoStreamType.STREAM_CAMERA) { println("snapshot ${it.width}x${it.height}") }
        proxy.setLiveMixTranscoding(AlivcLiveTranscodingConfig().apply {
            // Two 270 by 480 panes side by side: host1 at x 0 covers 0 to 270, guest1 at x 270
            // covers 270 to 540. The layout's own video size, rate and GOP stay unset, which
            // normalizeTranscodingConfig fills from the push config.
            mixStreams = listOf("host1" to 0, "guest1" to 270).map { (user, left) ->
                AlivcLiveMixStream().apply { userId = user; x = left; width = 270; height = 480 }
            }
        })
        // Recording goes to push.mp4 in the cache directory; the drain before stopLocalRecord lets
        // the start's answers run first.
        proxy.startLocalRecord(AlivcLiveLocalRecordConfig().apply { storagePath = File(activity.cacheDir, "push.mp4").path })
        main.idle()
        proxy.stopLocalRecord()
        // Only the token changes, t1 to t2; the printed pushUrl shows whether the stored URL took
        // the new one.
        proxy.setPushUrlToken(url.replace("token=t1", "token=t2"))
        println("pushUrl=${proxy.pushUrl}")
        // Teardown runs in reverse: the guest stops playing before the push stops, and the drain
        // lets the stop answers run before destroy().
        proxy.stopPlayWithPlayInfo(guest)
        proxy.stopPush()
        main.idle()
        proxy.destroy()

        // An RTS push, then one to a URL the engine refuses.
        proxy.setupEngineWithConfig(activity, AlivcLivePushConfig().apply { setEnableRTSForInteractiveMode(true) })
        // A new printing listener is added for the second session after its setup, as in the
        // first.
        proxy.addPushListener(printing(PushListener::class.java, "PushListener(RTS)"))
        proxy.startPush(url)
        main.idle()
        proxy.stopPush()
        main.idle()
        // toRtcAuthInfo returns null for this URL because its scheme is rtmp, not artc.
        proxy.startPush("rtmp://push.example.com/live/room1")
        main.idle()
        proxy.destroyIfNeeded(true)
    }

    @Test
    fun neteaseCall() {
        ShadowSettings.setCanDrawOverlays(true) // the user has let the app draw over other apps
        val engine = CallEngineByJs()
        println("version " + CallEngineByJs.getVersionByJs())
        // Builds new options on each call, so each use gets its own success and fail callbacks.
        fun cb() = CallbackParamsJSONObject().apply { success = js("success"); fail = js("fail") }
        // Event listeners are registered before setup and login, so events raised by any later
        // step are printed.
        for (event in listOf("onCallReceived", "onCallConnected", "onCallTypeChange", "onCallEnd", "onIncomingBannerClick"))
            engine.onByJs(event, js(event))
        engine.setupByJs(InitParamsJSONObject().apply { appKey = "demo-app-key"; enableIncomingBanner = true; success = js("setup success") })
        // This call comes before loginByJs and carries only a fail callback.
        engine.callByJs(CallParamsJSONObject().apply { accountId = "bob"; callType = 2; fail = js("call before login fail") })
        engine.loginByJs(LoginParamsJSONObject().apply { accountId = "alice"; token = "token"; success = js("login success") })
        engine.callByJs(CallParamsJSONObject().apply { accountId = "bob"; callType = 2; params = _uO("pushConfig" to _uO("pushTitle" to "Call")); success = js("call success") })
        // Call info is read between the successful call and its hangup.
        println("callInfo " + JSON.stringify(engine.getCallInfoByJs()))
        engine.hangupByJs(HangupParamsJSONObject().apply { success = js("hangup success") })
        CallKitBridge.getInstance().receiveInvite("carol", 1) // the peer calls this device
        engine.showIncomingBannerByJs("carol", 1)
        IncomingCallBannerManager.click() // the user taps the banner
        engine.acceptByJs(AcceptParamsJSONObject().apply { success = js("accept success") })
        engine.switchCallTypeByJs(SwitchCallTypeParamsJSONObject().apply { callType = 2; state = 1; success = js("switchCallType success") })
        engine.startFloatWindowByJs(cb())
        println("isFloatWindowVisible " + engine.isFloatWindowVisibleByJs() + ", muteLocalAudio " + engine.muteLocalAudioByJs(true))
        engine.stopFloatWindowByJs()
        engine.hasPermissionByJs(PermissionOptionsJSONObject().apply { type = 2; success = js("hasPermission success"); fail = js("hasPermission fail") })
        engine.hangupByJs(HangupParamsJSONObject().apply { success = js("hangup success") })
        // After the second hangup the type switch is given only a fail callback.
        engine.switchCallTypeByJs(SwitchCallTypeParamsJSONObject().apply { callType = 1; state = 1; fail = js("switchCallType fail") })
        // Logout comes before destroy, undoing login and setup in reverse order.
        engine.logoutByJs(cb())
        engine.destroyByJs()
    }
}

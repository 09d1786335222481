import android.app.Activity
import android.content.ComponentName
import android.content.Intent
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.axVideoCover.GetVideoCoverOptionsJSONObject
import uts.sdk.modules.axVideoCover.getVideoCoverByJs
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
    private lateinit var activity: Activity

    /** A JS function that prints what it is called with. */
    private fun js(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("$name ${JSON.stringify(args.toList())}")
            return null
        }
    }

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = activity.applicationContext
        UTSAndroid.setUniActivity(activity)
    }

    @Test
    fun axVideoCover() {
        ShadowMediaMetadataRetriever.addFrame("/sdcard/DCIM/clip.mp4", 2_000_000L,
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/DCIM/missing.mp4"),
            IllegalArgumentException("setDataSource failed: status = 0x80000000"))
        for (src in listOf("/sdcard/DCIM/clip.mp4", "/sdcard/DCIM/missing.mp4")) {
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
        for (name in listOf("com.misalor.app.wxapi.WXEntryActivity", "com.misalor.app.wxapi.WXPayEntryActivity")) {
            val intent = Intent().setComponent(ComponentName("com.misalor.app", name))
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
            println("WeChat started $name: ${started.javaClass.name}, finishing=${started.isFinishing}")
        }
    }

    @Test
    fun neteaseCall() {
        ShadowSettings.setCanDrawOverlays(true) // the user has let the app draw over other apps
        val engine = CallEngineByJs()
        println("version " + CallEngineByJs.getVersionByJs())
        fun cb() = CallbackParamsJSONObject().apply { success = js("success"); fail = js("fail") }
        for (event in listOf("onCallReceived", "onCallConnected", "onCallTypeChange", "onCallEnd", "onIncomingBannerClick"))
            engine.onByJs(event, js(event))
        engine.setupByJs(InitParamsJSONObject().apply { appKey = "demo-app-key"; enableIncomingBanner = true; success = js("setup success") })
        engine.callByJs(CallParamsJSONObject().apply { accountId = "bob"; callType = 2; fail = js("call before login fail") })
        engine.loginByJs(LoginParamsJSONObject().apply { accountId = "alice"; token = "token"; success = js("login success") })
        engine.callByJs(CallParamsJSONObject().apply { accountId = "bob"; callType = 2; params = _uO("pushConfig" to _uO("pushTitle" to "Call")); success = js("call success") })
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
        engine.switchCallTypeByJs(SwitchCallTypeParamsJSONObject().apply { callType = 1; state = 1; fail = js("switchCallType fail") })
        engine.logoutByJs(cb())
        engine.destroyByJs()
    }
}

/*
 * Checks how ParamsCovert turns a page's call options into call parameters and push settings, and
 * how CallEngineByJs attaches and detaches its single delegate on the shared NECallEngine as
 * events are switched on and off. Each test starts with an engine set up against the Robolectric
 * application and a built activity. Release switches every known event off before destroying the
 * engine, so no listener or delegate carries over into the next test. Events are fired by walking
 * the shared engine's delegate list, the way the SDK would notify it.
 */
package uts.sdk.modules.NeteaseCall

import android.app.Activity
import com.netease.yunxin.kit.call.p2p.NECallEngine
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig
import com.netease.yunxin.nertc.ui.hybird.FloatingWindowManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSettings
import testutil.Recorder

/** ParamsCovert's rules, and the on/off rules of CallEngine. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private lateinit var engine: CallEngineByJs

    @Before
    fun host() {
        UTSAndroid.appContext = RuntimeEnvironment.getApplication()
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        engine = CallEngineByJs()
        engine.setupByJs(InitParamsJSONObject().apply { appKey = "key" })
    }

    @After
    fun release() {
        // The shared engine outlives each test, so every event is switched off first; a delegate
        // left over from this test would otherwise also receive the next test's fired events.
        CallEngineByJsTest.EVENTS.forEach { engine.offByJs(it) }
        engine.destroyByJs()
    }

    @Test
    fun onlyStringKeysReachTheCallAndNoPushKeyMeansNoPushConfig() {
        // extraInfo is given the number 5 and comes out null, while the string values pass
        // through. With no push key at all, pushConfig stays null, just as it does for null
        // options.
        val param = ParamsCovert.covertCallPrams("bob", 2, _uO("rtcChannelName" to "room", "extraInfo" to 5, "globalExtraCopy" to "copy"))
        assertEquals(listOf("bob", 2, "room", null, "copy", null),
            listOf(param.accId, param.callType, param.rtcChannelName, param.extraInfo, param.globalExtraCopy, param.pushConfig))
        assertNull(ParamsCovert.covertCallPrams("bob", 1, null).pushConfig)
    }

    @Test
    fun aNestedPushConfigWinsOverPushKeysOnParams() {
        val options = _uO("pushTitle" to "outer", "pushConfig" to _uO("pushTitle" to "inner", "needPush" to false))
        // The nested object alone decides the result: pushTitle comes out as "inner" rather than
        // "outer", needPush is false as given, and the omitted needBadge is true.
        assertEquals(NECallPushConfig(false, "inner", null, null, true), ParamsCovert.covertCallPrams("bob", 1, options).pushConfig)
    }

    @Test
    fun anyPushKeyOnParamsMakesThemThePushSettingsWithSwitchesDefaultingToTrue() {
        val options = _uO("pushContent" to "hi", "needBadge" to "no")
        // Giving pushContent is enough to build the config from the top-level keys. needPush is
        // absent and needBadge is the string "no", so both come out true.
        assertEquals(NECallPushConfig(true, null, "hi", null, true), ParamsCovert.covertCallPrams("bob", 1, options).pushConfig)
    }

    @Test
    fun aStringPayloadStaysAsItIsAndAnObjectOneIsWrittenAsJson() {
        val text = ParamsCovert.covertCallPrams("bob", 1, _uO("pushPayload" to "{x}")).pushConfig!!
        val obj = ParamsCovert.covertCallPrams("bob", 1, _uO("pushPayload" to _uO("a" to 1))).pushConfig!!
        // A string payload is passed through as given, while an object is serialized, so an object
        // holding a = 1 becomes {"a":1}.
        assertEquals(listOf("{x}", "{\"a\":1}"), listOf(text.pushPayload, obj.pushPayload))
    }

    /**
     * Calls every delegate on the shared engine, as the SDK would when the other side mutes video.
     */
    private fun fireVideoMuted() = NECallEngine.sharedInstance().delegates.forEach { it.onVideoMuted("bob", true) }

    @Test
    fun aSecondOnForAnEventReplacesTheFirstListenerAndTheDelegateIsAddedOnce() {
        val first = Recorder()
        val second = Recorder()
        engine.onByJs("onVideoMuted", first)
        engine.onByJs("onVideoMuted", second)
        engine.onByJs("onAudioMuted", Recorder())
        fireVideoMuted()
        // The second onByJs for the same event replaced the first listener, and three onByJs calls
        // still left only one delegate registered.
        assertEquals(listOf(0, 1), listOf(first.calls.size, second.calls.size))
        assertEquals(1, NECallEngine.sharedInstance().delegates.size)
    }

    @Test
    fun offKeepsTheDelegateWhileAnEventRemainsAndDetachesBothObserversAfterTheLast() {
        val muted = Recorder()
        engine.onByJs("onVideoMuted", muted)
        engine.onByJs("onAudioMuted", Recorder())
        engine.offByJs("onAudioMuted")
        fireVideoMuted()
        assertEquals(1, muted.calls.size)
        // Overlay permission is granted so the float window really starts and registers its click
        // observer before the last off.
        ShadowSettings.setCanDrawOverlays(true)
        engine.startFloatWindowByJs(CallbackParamsJSONObject())
        engine.offByJs("onVideoMuted")
        assertTrue(NECallEngine.sharedInstance().delegates.isEmpty())
        val clicked = Recorder()
        engine.onByJs("onFloatWindowClick", clicked)
        FloatingWindowManager.click()
        // A listener registered after the detach gets no click, since the window's click observer
        // went with the last off and onByJs does not put it back.
        assertTrue(clicked.calls.isEmpty())
    }
}

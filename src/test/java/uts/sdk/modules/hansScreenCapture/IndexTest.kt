/*
 * Exercises the screen-capture module against a Robolectric activity. It covers keyed prevent and
 * allow calls that set FLAG_SECURE on the window while any key is active, and screenshot listeners
 * fed by a content observer on the image store. It also covers the read-images permission status
 * and request, app-switcher protection, logging, and the failures when no context or activity is
 * present. Results reach success, fail and complete through the main looper, so each helper runs
 * idle before returning. Tests change shared module state, and release restores it after each one.
 */
package uts.sdk.modules.hansScreenCapture

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.FakeMediaStore
import testutil.Recorder

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private lateinit var activity: Activity
    private val app get() = RuntimeEnvironment.getApplication()
    private val permission = getReadImagesPermission()
    /**
     * Every subscription made through listen is kept here and removed after each test, so no
     * observer stays on the resolver.
     */
    private val subscriptions = ArrayList<ScreenCaptureSubscription>()

    private class Calls {
        val success = Recorder()
        val fail = Recorder()
        val complete = Recorder()
    }

    @Before
    fun host() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.appContext = app
        UTSAndroid.setUniActivity(activity)
        // Whatever was stored for the permission is dropped, so getPermissions reports its state
        // from before any request.
        permissionMemory.delete(permission)
    }

    @After
    fun release() {
        subscriptions.forEach { it.remove() }
        UTSAndroid.appContext = app
        UTSAndroid.setUniActivity(activity)
        // Allowing each remaining key clears FLAG_SECURE and the module's key list, which would
        // otherwise carry over between tests.
        getActiveKeys().forEach { allow(it) }
        // Logging is switched back on because one test turns it off.
        setLogEnabledByJs(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun prevent(key: String?) = Calls().also { c ->
        preventScreenCaptureByJs(PreventScreenCaptureOptionsJSONObject().apply {
            this.key = key; success = c.success; fail = c.fail; complete = c.complete
        })
        idle()
    }

    private fun allow(key: String?) = Calls().also { c ->
        allowScreenCaptureByJs(AllowScreenCaptureOptionsJSONObject().apply {
            this.key = key; success = c.success; fail = c.fail; complete = c.complete
        })
        idle()
    }

    private fun getPermissions() = Calls().also { c ->
        getPermissionsByJs(GetPermissionsOptionsJSONObject().apply { success = c.success; fail = c.fail; complete = c.complete })
        idle()
    }

    /** requestPermissions, then Android's answer as the host's activity forwards it. */
    private fun request(answer: Int) = Calls().also { c ->
        requestPermissionsByJs(GetPermissionsOptions({ c.success.invoke(it) }, { c.fail.invoke(it) }, { c.complete.invoke(it) }))
        // The activity's last permission request must be exactly the read-images permission.
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(permission), asked.requestedPermissions)
        // A grant is also applied to the application so later permission checks agree with the
        // forwarded answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(permission)
        // The answer is forwarded through UTSAndroid as the host activity would, with the request
        // code the module used.
        UTSAndroid.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        idle()
    }

    private fun listen(callback: UTSCallback, on: Boolean = false) =
        (if (on) onScreenshotByJs(callback) else addScreenshotListenerByJs(callback)).also { subscriptions.add(it) }

    private fun saveImage(name: String, folder: String) {
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FakeMediaStore.image(name, folder))
        idle()
    }

    /**
     * Infix and binds tighter than !=, so this tests whether the FLAG_SECURE bit is set.
     */
    private fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    private fun assertStatus(prevented: Boolean, keys: List<String>, calls: Calls) {
        val result = calls.success.last as ScreenCaptureStatusResult
        assertEquals(prevented, result.prevented)
        assertEquals(keys, result.activeKeys)
        assertSame(result, calls.complete.last)
        // The window's FLAG_SECURE must match the reported prevented state.
        assertEquals(prevented, secure())
    }

    private fun assertPermission(status: String, granted: Boolean, canAskAgain: Boolean, calls: Calls) {
        val result = calls.success.last as ScreenCapturePermissionResult
        assertEquals(listOf(status, granted, canAskAgain), listOf(result.status, result.granted, result.canAskAgain))
        assertSame(result, calls.complete.last)
    }

    private fun assertFail(errCode: Int, errMsg: String, calls: Calls) {
        val err = calls.fail.last as ScreenCaptureFailImpl
        // Every failure also names the module as its errSubject.
        assertEquals(listOf(errCode, errMsg, "hans-screen-capture"), listOf(err.errCode, err.errMsg, err.errSubject))
        assertSame(err, calls.complete.last)
        assertTrue(calls.success.calls.isEmpty())
    }

    @Test
    fun preventAndAllowByKeyHoldFlagSecureUntilTheLastKeyIsAllowed() {
        prevent("a")
        // Keys are reported in the order they were added, and the window stays secure until the
        // last one is allowed.
        assertStatus(true, listOf("a", "b"), prevent("b"))
        assertStatus(true, listOf("b"), allow("a"))
        assertStatus(false, listOf(), allow("b"))
    }

    @Test
    fun screenshotListenersGetAnEventPerScreenshotUntilRemoved() {
        FakeMediaStore.install()
        val added = Recorder()
        val on = Recorder()
        // One listener is added through each of the two registration functions, and both receive
        // the same event object.
        val subscriptions = listOf(listen(added), listen(on, on = true))

        saveImage("Screenshot_20250101-101010.png", "Pictures/Screenshots/")
        // A camera image under DCIM/Camera/ is not reported.
        saveImage("IMG_0001.jpg", "DCIM/Camera/")
        // Reporting row 1 again must not produce a second event for the same screenshot.
        app.contentResolver.notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), null)
        idle() // the store reporting the same image again

        val event = added.last as ScreenshotEvent
        assertEquals("content://media/external/images/media/1", event.uri)
        assertEquals("Screenshot_20250101-101010.png", event.fileName)
        assertEquals("Pictures/Screenshots/", event.relativePath)
        assertTrue(event.timestamp.toLong() > 0)
        assertEquals(1, added.calls.size)
        assertSame(event, on.last)

        // The folder alone is enough: a name without Screenshot in it still counts when saved
        // under Pictures/Screenshots/.
        saveImage("IMG_0002.png", "Pictures/Screenshots/")
        assertEquals("IMG_0002.png", (on.last as ScreenshotEvent).fileName)
        subscriptions.forEach { it.remove() }
        saveImage("Screenshot_20250101-111111.png", "Pictures/Screenshots/")
        // After removal the next screenshot reaches neither listener, so both counts stay at 2.
        assertEquals(listOf(2, 2), listOf(added.calls.size, on.calls.size))
    }

    @Test
    fun anImageSavedBeforeListeningIsNotANewScreenshotWhenTheStoreUpdatesIt() {
        FakeMediaStore.install()
        saveImage("Screenshot_20250101-090000.png", "Pictures/Screenshots/")
        val added = Recorder()
        listen(added)
        // Marking the older image as a favourite changes its row and notifies observers, but the
        // image was saved before listening and gives no event.
        val favourite = ContentValues().apply { put(MediaStore.MediaColumns.IS_FAVORITE, 1) }
        app.contentResolver.update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), favourite, null, null)
        idle()
        assertTrue(added.calls.isEmpty())
        saveImage("Screenshot_20250101-090500.png", "Pictures/Screenshots/")
        assertEquals(listOf("Screenshot_20250101-090500.png"), added.calls.map { (it[0] as ScreenshotEvent).fileName })
    }

    @Test
    fun getPermissionsIsUndeterminedBeforeAnyRequestAndGrantedOnceGranted() {
        // Before any request the status is undetermined, with canAskAgain true.
        assertPermission("undetermined", false, true, getPermissions())
        shadowOf(app).grantPermissions(permission)
        assertPermission("granted", true, true, getPermissions())
    }

    @Test
    fun requestPermissionsReportsTheGrant() {
        assertPermission("granted", true, true, request(PackageManager.PERMISSION_GRANTED))
    }

    @Test
    fun requestPermissionsReportsADenialWithCanAskAgainTheReverseOfDontAskAgain() {
        val packageManager = shadowOf(app.packageManager)
        // After a denial, canAskAgain follows the rationale flag: true while the rationale would
        // be shown, false once it would not.
        packageManager.setShouldShowRequestPermissionRationale(permission, true)
        assertPermission("denied", false, true, request(PackageManager.PERMISSION_DENIED))
        packageManager.setShouldShowRequestPermissionRationale(permission, false)
        assertPermission("denied", false, false, request(PackageManager.PERMISSION_DENIED))
        // getPermissions then reports the same remembered denial without a new request.
        assertPermission("denied", false, false, getPermissions())
    }

    @Test
    fun appSwitcherProtectionCallsSuccessAndComplete() {
        val enabled = Calls()
        enableAppSwitcherProtectionByJs(EnableAppSwitcherProtectionOptionsJSONObject().apply {
            blurIntensity = 20; success = enabled.success; fail = enabled.fail; complete = enabled.complete
        })
        val disabled = Calls()
        disableAppSwitcherProtectionByJs(DisableAppSwitcherProtectionOptionsJSONObject().apply {
            success = disabled.success; fail = disabled.fail; complete = disabled.complete
        })
        idle()
        for (calls in listOf(enabled, disabled)) {
            assertEquals(listOf<String>(), (calls.success.last as UTSJSONObject).toList())
            assertEquals(1, calls.complete.calls.size)
            assertTrue(calls.fail.calls.isEmpty())
        }
    }

    @Test
    fun setLogEnabledSwitchesWhatIsLogEnabledSays() {
        setLogEnabledByJs(false)
        assertFalse(isLogEnabledByJs())
        setLogEnabledByJs(true)
        assertTrue(isLogEnabledByJs())
    }

    @Test
    fun withoutAnAppContextPreventFailsAndWithoutAnActivityGetPermissionsFails() {
        UTSAndroid.appContext = null
        // With no app context, the prevent fails with 9020003 and no key is kept.
        assertFail(9020003, "native error", prevent("a"))
        assertEquals(listOf<String>(), getActiveKeys())
        UTSAndroid.setUniActivity(null)
        // With no activity, getPermissions fails with its own code, 9020002.
        assertFail(9020002, "android activity not available", getPermissions())
    }

    @Test
    fun withLoggingOnAndNoActivityPreventFailsInsteadOfThrowing() {
        UTSAndroid.setUniActivity(null)
        // Logging is on here, as release leaves it, and the prevent still ends in fail rather than
        // an exception.
        assertFail(9020003, "native error", prevent("vault"))
    }

    @Test
    fun nullAndEmptyKeysShareTheDefaultKey() {
        // A null key is stored as DEFAULT_KEY.
        assertStatus(true, listOf(DEFAULT_KEY), prevent(null))
        // Null options also use the default key, which is listed only once, so a single allow with
        // an empty key clears it.
        preventScreenCaptureByJs(null)
        assertStatus(false, listOf(), allow(""))
    }

    @Test
    fun theObserverStopsOnlyWhenItsLastListenerGoes() {
        val observers = { shadowOf(app.contentResolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size }
        val first = listen(Recorder())
        val second = listen(Recorder(), on = true)
        // One content observer serves any number of listeners.
        assertEquals(1, observers())
        first.remove()
        // A second remove on the same subscription has no further effect and does not drop the
        // other listener's observer.
        first.remove()
        assertEquals(1, observers())
        second.remove()
        assertEquals(0, observers())
    }

    @Test
    fun aThrowingListenerDoesNotStopTheOthers() {
        FakeMediaStore.install()
        listen(object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = throw IllegalStateException("page error")
        })
        val other = Recorder()
        listen(other)
        saveImage("Screenshot_1.png", "Pictures/Screenshots/")
        // The other listener still got the event after the first one threw.
        assertEquals(1, other.calls.size)
    }
}

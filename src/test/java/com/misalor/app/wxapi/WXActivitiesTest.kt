/*
 * Checks that both callback activities resolve in the app package under their exact class names,
 * are exported so another app can start them, and survive a full create-start-resume without
 * finishing.
 */
package com.misalor.app.wxapi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXActivitiesTest {
    @Test
    fun weChatStartsBothCallbackActivitiesByTheirExactNames() {
        val app = RuntimeEnvironment.getApplication()
        for (name in listOf("com.misalor.app.wxapi.WXEntryActivity", "com.misalor.app.wxapi.WXPayEntryActivity")) {
            val intent = Intent().setComponent(ComponentName("com.misalor.app", name))
            // The `!!` fails the test when the manifest does not declare the activity under that
            // name.
            val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            assertEquals(name, info.name)
            assertTrue(info.exported)

            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<out Activity>
            // setup() runs the activity up to resumed with the resolving intent, so an activity
            // that finishes itself on that intent fails the isFinishing check.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            assertFalse(activity.isFinishing)
        }
    }
}

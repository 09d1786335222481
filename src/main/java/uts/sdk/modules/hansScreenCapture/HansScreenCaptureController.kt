/*
 * A process-wide key set decides the window's secure flag: prevent adds a key, allow removes one,
 * and each then recomputes the flag from whether the set is empty. A key counts once, so
 * preventing twice with one key is undone by a single allow. The flag itself is changed on the
 * activity's UI thread.
 */
package uts.sdk.modules.hansScreenCapture

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.WindowManager

/**
 * Holds the keys that prevent screen capture: while any is held the activity's window carries
 * FLAG_SECURE (no screenshots, no recording, a blank app-switcher thumbnail); allowing the last
 * key clears it. Without an activity there is no window, so both calls throw.
 */
object HansScreenCaptureController {
    /**
     * LinkedHashSet keeps first-held order and ignores a repeated key.
     */
    private val keys = LinkedHashSet<String>()
    private var logEnabled = true

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    fun prevent(context: Context, activity: Activity?, key: String) {
        // Checked before the set changes, so a null activity leaves the keys as they were.
        checkNotNull(activity) { "no activity to protect" }
        keys.add(key)
        apply(activity)
    }

    fun allow(context: Context, activity: Activity?, key: String) {
        checkNotNull(activity) { "no activity to protect" }
        // Removing an unknown key leaves the set as it was but still reapplies the flag.
        keys.remove(key)
        apply(activity)
    }

    private fun apply(activity: Activity) {
        // Taken on the caller's thread; the UI runnable uses this value, not a later read of the
        // set.
        val secure = keys.isNotEmpty()
        if (logEnabled) Log.i("HansScreenCapture", "FLAG_SECURE $secure, keys $keys")
        activity.runOnUiThread {
            if (secure) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}

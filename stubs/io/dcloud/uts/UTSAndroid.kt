// Stand-in for the uni-app runtime's UTSAndroid (no registry serves it): the host hands it the app
// context and the current activity; the plugins read them back.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    private var uniActivity: Activity? = null

    /** The app context that the host hands over; read both as a property and through getAppContext(). */
    @get:JvmName("appContext")
    @set:JvmName("appContext")
    var appContext: Context? = null

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** The host's part: the activity that the page runs in. */
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    /** Device pixels to the page's pixels. */
    fun devicePX2px(value: Number): Number {
        val density = appContext?.resources?.displayMetrics?.density ?: 1f
        return value.toDouble() / density
    }

    /** The script's typeof. */
    fun `typeof`(value: Any?): String = when (value) {
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }
}

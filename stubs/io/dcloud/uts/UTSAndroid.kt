// Stand-in for the uni-app runtime's UTSAndroid (no registry serves it): the host hands it the app
// context and the current activity; the plugins read them back. getDispatcher("main") posts to the
// main looper; permission requests go through the activity, and the host forwards Android's answer.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Process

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

    /** A queue by name; "main" is the main thread's (the only one the plugins ask for). */
    fun getDispatcher(name: String?): Dispatcher = Dispatcher(Looper.getMainLooper())

    fun checkSystemPermissionGranted(context: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { context.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED }

    private class PermissionRequest(val activity: Activity, val success: (Boolean, UTSArray<String>) -> Unit, val fail: (Boolean, UTSArray<String>) -> Unit)
    private val permissionRequests = HashMap<Int, PermissionRequest>()
    private var nextRequestCode = 0x5500

    /**
     * Asks Android for the permissions through the activity; all granted already answers at once. The
     * answer: success(allGranted, granted) when any is granted, fail(doNotAskAgain, granted) when
     * any is denied; doNotAskAgain when Android would show no rationale for a denied one.
     */
    fun requestSystemPermission(context: Activity, permissions: UTSArray<String>, success: (Boolean, UTSArray<String>) -> Unit, fail: (Boolean, UTSArray<String>) -> Unit) {
        if (checkSystemPermissionGranted(context, permissions)) return success(true, permissions)
        val code = nextRequestCode++
        permissionRequests[code] = PermissionRequest(context, success, fail)
        context.requestPermissions(permissions.toTypedArray(), code)
    }

    /** The host's part: its activity forwards Android's answer to a permission request here. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = permissionRequests.remove(requestCode) ?: return
        val granted = UTSArray<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, p -> if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(p) else denied.add(p) }
        if (granted.isNotEmpty()) request.success(denied.isEmpty(), granted)
        if (denied.isNotEmpty()) request.fail(denied.any { !request.activity.shouldShowRequestPermissionRationale(it) }, granted)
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

/** Runs tasks on its looper, always later (never inside the caller). */
class Dispatcher(private val looper: Looper) {
    fun async(task: (param: Any?) -> Unit, param: Any? = null) {
        Handler(looper).post { task(param) }
    }
}

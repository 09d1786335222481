/*
 * Exposes the Android side of a screen-capture module as top-level values and functions, plus
 * `ByJs` adapters that turn JSON option objects into typed options. Prevent and allow requests are
 * tracked per normalized key in `activeKeyMap`, and capture stays blocked while any key remains
 * there. Screenshot listeners live in `screenshotListeners` under increasing ids; the first
 * registration starts `HansScreenshotObserver`, and removing the last one stops it. The
 * read-images permission status combines a live system check with remembered request outcomes in
 * `permissionMemory`. Every async API replies on the main dispatcher, calling success or fail and
 * then complete with the same object.
 */
package uts.sdk.modules.hansScreenCapture

import android.app.Activity
import android.os.Build

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc

val UniErrorSubject: String = "hans-screen-capture"

/**
 * Set to true before the native start is attempted and reset to false when no app context exists,
 * so a later registration can retry the start.
 */
var screenshotObserverStarted: Boolean = false

/**
 * Numeric error codes with messages; failures here build `ScreenCaptureFailImpl` with 9020002 when
 * there is no activity and 9020003 for a missing app context or a thrown error.
 */
val ScreenCaptureErrors: Map<Number, String> = Map<Number, String>(
    _uA(
        _uA(
            9020001,
            "invalid key"
        ),
        _uA(
            9020002,
            "android activity not available"
        ),
        _uA(
            9020003,
            "native error"
        ),
        _uA(
            9020004,
            "platform not supported"
        )
    )
)

val LOG_PREFIX: String = "[hans-screen-capture]"

var logEnabled: Boolean = true

val DEFAULT_KEY: String = "__default__"

/**
 * Keys currently asking to block capture; values are always true. For example, preventing with "a"
 * and then with no key gives ["a", "__default__"]; allowing "a" leaves ["__default__"], so capture
 * is still reported as blocked.
 */
val activeKeyMap: Map<String, Boolean> = Map<String, Boolean>()

@JvmField
val permissionMemory: Map<String, PermissionMemory> = Map<String, PermissionMemory>()

/**
 * Starts at 1 and only ever increments, so an id that has been removed is not handed out again.
 */
var nextListenerId: Number = 1

val screenshotListeners: Map<Number, (ScreenshotEvent) -> Unit> = Map<Number, (ScreenshotEvent) -> Unit>()
val isAvailable = fun(): Boolean {
    return true
}
/**
 * The flag is set first so `syncNativeLogEnabled` pushes the new value, and the following `info`
 * call prints only when logging was turned on.
 */
val setLogEnabled = fun(enabled: Boolean) {
    _setLogEnabledInternal(enabled)
    syncNativeLogEnabled()
    info("setLogEnabled", _uO("enabled" to enabled))
}
val isLogEnabled = fun(): Boolean {
    return _isLogEnabledInternal();
}
/**
 * Normalizes the key before the try, then applies the native block. Results are delivered
 * asynchronously on the main dispatcher, so callbacks never run before this function returns.
 */
val preventScreenCapture = fun(options: PreventScreenCaptureOptions?) {
    val key = normalizeKey(if (options != null) {
        options.key
    } else {
        null
    })
    info("preventScreenCapture", _uO("key" to key))
    try {
        syncNativeLogEnabled()
        val appContext = UTSAndroid.getAppContext()
        // Without an app context the key is not recorded, and the caller gets 9020003 through fail
        // and complete.
        if (appContext == null) {
            val failImpl = ScreenCaptureFailImpl(9020003)
            error("preventScreenCapture failed: appContext is null")
            UTSAndroid.getDispatcher("main").async(fun(param){
                if (options != null) {
                    options.fail?.invoke(failImpl)
                }
                if (options != null) {
                    options.complete?.invoke(failImpl)
                }
            })
            return
        }
        val activity = UTSAndroid.getUniActivity()
        HansScreenCaptureController.prevent(appContext, activity, key)
        // The key is recorded only after the native call returns without throwing, so a thrown
        // error leaves `activeKeyMap` unchanged.
        activeKeyMap.set(key, true)
        val activeKeys = getActiveKeys()
        // The first argument is true while any key remains, so every reply reports the combined
        // state and not only this key.
        val result = ScreenCaptureStatusResult(activeKeys.length > 0, activeKeys)
        info("preventScreenCapture ok", result)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.success?.invoke(result)
            }
            if (options != null) {
                options.complete?.invoke(result)
            }
        })
    } catch (error: Throwable) {
        val failImpl = ScreenCaptureFailImpl(9020003)
        error("preventScreenCapture native error", error)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.fail?.invoke(failImpl)
            }
            if (options != null) {
                options.complete?.invoke(failImpl)
            }
        })
    }
}
/**
 * Mirrors `preventScreenCapture`, but removes the key. Deleting a key that was never added changes
 * nothing, and the reply still lists the keys that remain.
 */
val allowScreenCapture = fun(options: AllowScreenCaptureOptions?) {
    val key = normalizeKey(if (options != null) {
        options.key
    } else {
        null
    })
    info("allowScreenCapture", _uO("key" to key))
    try {
        syncNativeLogEnabled()
        val appContext = UTSAndroid.getAppContext()
        if (appContext == null) {
            val failImpl = ScreenCaptureFailImpl(9020003)
            error("allowScreenCapture failed: appContext is null")
            UTSAndroid.getDispatcher("main").async(fun(param){
                if (options != null) {
                    options.fail?.invoke(failImpl)
                }
                if (options != null) {
                    options.complete?.invoke(failImpl)
                }
            })
            return
        }
        val activity = UTSAndroid.getUniActivity()
        HansScreenCaptureController.allow(appContext, activity, key)
        activeKeyMap.delete(key)
        val activeKeys = getActiveKeys()
        val result = ScreenCaptureStatusResult(activeKeys.length > 0, activeKeys)
        info("allowScreenCapture ok", result)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.success?.invoke(result)
            }
            if (options != null) {
                options.complete?.invoke(result)
            }
        })
    } catch (error: Throwable) {
        val failImpl = ScreenCaptureFailImpl(9020003)
        error("allowScreenCapture native error", error)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.fail?.invoke(failImpl)
            }
            if (options != null) {
                options.complete?.invoke(failImpl)
            }
        })
    }
}
/**
 * Each call registers a new id, even for the same function. Adding one function twice means it is
 * called twice per event and must be unsubscribed twice.
 */
val addScreenshotListener = fun(listener: (ScreenshotEvent) -> Unit): ScreenCaptureSubscription {
    return registerScreenshotListener(listener);
}
val onScreenshot = fun(listener: (ScreenshotEvent) -> Unit): ScreenCaptureSubscription {
    return registerScreenshotListener(listener);
}
/**
 * Reports the current status without showing a prompt. A missing activity fails with 9020002, and
 * any thrown error fails with 9020003.
 */
val getPermissions = fun(options: GetPermissionsOptions?) {
    try {
        val activity = UTSAndroid.getUniActivity()
        if (activity == null) {
            val failImpl = ScreenCaptureFailImpl(9020002)
            UTSAndroid.getDispatcher("main").async(fun(param){
                if (options != null) {
                    options.fail?.invoke(failImpl)
                }
                if (options != null) {
                    options.complete?.invoke(failImpl)
                }
            })
            return
        }
        val permission = getReadImagesPermission()
        val result = getPermissionResult(activity, permission)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.success?.invoke(result)
            }
            if (options != null) {
                options.complete?.invoke(result)
            }
        })
    } catch (error: Throwable) {
        val failImpl = ScreenCaptureFailImpl(9020003)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.fail?.invoke(failImpl)
            }
            if (options != null) {
                options.complete?.invoke(failImpl)
            }
        })
    }
}
/**
 * The activity check sits outside the try, so a missing activity always gives 9020002. Both a
 * grant and a denial are delivered through success, never through fail.
 */
val requestPermissions = fun(options: GetPermissionsOptions?) {
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        val failImpl = ScreenCaptureFailImpl(9020002)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.fail?.invoke(failImpl)
            }
            if (options != null) {
                options.complete?.invoke(failImpl)
            }
        })
        return
    }
    val permission = getReadImagesPermission()
    val permissions = _uA(
        permission
    )
    try {
        val memory = getPermissionMemory(permission)
        // Marked before the prompt, so any later status check that finds the permission not
        // granted reports "denied" rather than "undetermined".
        memory.askedOnce = true
        // guards against both callbacks reporting a result
        var settled = false
        UTSAndroid.requestSystemPermission(activity, permissions, fun(allRight, grantedList){
            if (settled) {
                return
            }
            // A callback with allRight false does nothing here and leaves the outcome to the
            // denial callback.
            if (allRight) {
                settled = true
                val memoryData = getPermissionMemory(permission)
                // A grant clears any earlier don't-ask-again memory, so a later revocation shows
                // canAskAgain true.
                memoryData.doNotAskAgain = false
                val result = getPermissionResult(activity, permission)
                UTSAndroid.getDispatcher("main").async(fun(param){
                    if (options != null) {
                        options.success?.invoke(result)
                    }
                    if (options != null) {
                        options.complete?.invoke(result)
                    }
                })
            }
        }
        , fun(doNotAskAgain, grantedList){
            if (settled) {
                return
            }
            settled = true
            val memoryData = getPermissionMemory(permission)
            memoryData.doNotAskAgain = doNotAskAgain
            val status = getPermissionResult(activity, permission)
            // Overrides whatever the live check computed. For example, a denial with doNotAskAgain
            // true yields status "denied", granted false and canAskAgain false.
            status.status = "denied"
            status.granted = false
            status.canAskAgain = !doNotAskAgain
            UTSAndroid.getDispatcher("main").async(fun(param){
                if (options != null) {
                    options.success?.invoke(status)
                }
                if (options != null) {
                    options.complete?.invoke(status)
                }
            })
        }
        )
    } catch (error: Throwable) {
        val failImpl = ScreenCaptureFailImpl(9020003)
        UTSAndroid.getDispatcher("main").async(fun(param){
            if (options != null) {
                options.fail?.invoke(failImpl)
            }
            if (options != null) {
                options.complete?.invoke(failImpl)
            }
        })
    }
}
val enableAppSwitcherProtection = fun(options: EnableAppSwitcherProtectionOptions?) {
    UTSAndroid.getDispatcher("main").async(fun(param){
        if (options != null) {
            options.success?.invoke(_uO())
        }
        if (options != null) {
            options.complete?.invoke(_uO())
        }
    })
}
val disableAppSwitcherProtection = fun(options: DisableAppSwitcherProtectionOptions?) {
    UTSAndroid.getDispatcher("main").async(fun(param){
        if (options != null) {
            options.success?.invoke(_uO())
        }
        if (options != null) {
            options.complete?.invoke(_uO())
        }
    })
}
/**
 * Prints nothing while logging is off, and leaves out the data argument when it is null; `warn`
 * and `error` follow the same rules.
 */
fun info(message: String, data: Any? = null) {
    if (!logEnabled) {
        return
    }
    if (data != null) {
        console.info(LOG_PREFIX, message, data)
    } else {
        console.info(LOG_PREFIX, message)
    }
}
fun warn(message: String, data: Any? = null) {
    if (!logEnabled) {
        return
    }
    if (data != null) {
        console.warn(LOG_PREFIX, message, data)
    } else {
        console.warn(LOG_PREFIX, message)
    }
}
fun error(message: String, data: Any? = null) {
    if (!logEnabled) {
        return
    }
    if (data != null) {
        console.error(LOG_PREFIX, message, data)
    } else {
        console.error(LOG_PREFIX, message)
    }
}
fun _setLogEnabledInternal(enabled: Boolean) {
    logEnabled = enabled
}
fun _isLogEnabledInternal(): Boolean {
    return logEnabled
}
/**
 * Called at the start of prevent, allow and observer start, so the native classes match the
 * current flag even if `setLogEnabled` was never called.
 */
fun syncNativeLogEnabled() {
    val enabled = _isLogEnabledInternal()
    HansScreenCaptureController.setLogEnabled(enabled)
    HansScreenshotObserver.setLogEnabled(enabled)
}
/**
 * Both null and "" map to "__default__", so calls without a key share one entry; "a" stays "a".
 */
fun normalizeKey(key: Any?): String {
    if (key == null) {
        return DEFAULT_KEY
    }
    val resolved = key as String
    if (resolved == "") {
        return DEFAULT_KEY
    }
    return resolved
}
/**
 * The forEach callback receives the value first and the key second, so only the keys are
 * collected.
 */
fun getActiveKeys(): UTSArray<String> {
    val keys = UTSArray<String>()
    activeKeyMap.forEach(fun(value, key){
        keys.push(key)
    })
    return keys
}
/**
 * Devices on API level 33 or higher use READ_MEDIA_IMAGES, and older ones use
 * READ_EXTERNAL_STORAGE; an API 34 device therefore checks READ_MEDIA_IMAGES.
 */
fun getReadImagesPermission(): String {
    return if (Build.VERSION.SDK_INT >= 33) {
        "android.permission.READ_MEDIA_IMAGES"
    } else {
        "android.permission.READ_EXTERNAL_STORAGE"
    }
}
/**
 * Creates and stores an entry with (false, false) the first time a permission is seen. The stored
 * object itself is returned, so changes to it persist across calls.
 */
fun getPermissionMemory(permission: String): PermissionMemory {
    val existing = permissionMemory.get(permission)
    if (existing != null) {
        return existing
    }
    val created = PermissionMemory(false, false)
    permissionMemory.set(permission, created)
    return created
}
/**
 * Below API 23 the permission is reported as granted without a check, since runtime permissions
 * start there. Otherwise, a not-granted permission is "undetermined" until a request has been made
 * and "denied" after that. For example, askedOnce true with doNotAskAgain false gives ("denied",
 * false, true).
 */
fun getPermissionResult(activity: Activity, permission: String): ScreenCapturePermissionResult {
    if (Build.VERSION.SDK_INT < 23) {
        return ScreenCapturePermissionResult("granted", true, true)
    }
    val permissions = _uA(
        permission
    )
    val granted = UTSAndroid.checkSystemPermissionGranted(activity, permissions)
    if (granted) {
        return ScreenCapturePermissionResult("granted", true, true)
    }
    val memory = getPermissionMemory(permission)
    val status: String = if (memory.askedOnce) {
        "denied"
    } else {
        "undetermined"
    }
    val canAskAgain: Boolean = !memory.doNotAskAgain
    return ScreenCapturePermissionResult(status, false, canAskAgain)
}
/**
 * Each listener runs inside its own try, so one that throws does not stop the listeners after it
 * from receiving the event.
 */
fun emitScreenshotEvent(event: ScreenshotEvent) {
    screenshotListeners.forEach(fun(listener){
        try {
            listener(event)
        } catch (e: Throwable) {
        // ignore listener exception
        }
    })
}
/**
 * The closure holds the id. The `has` check makes a second unsubscribe a no-op, and each real
 * removal may stop the observer.
 */
fun createScreenshotSubscription(id: Number): ScreenCaptureSubscription {
    return ScreenCaptureSubscription(fun(){
        if (!screenshotListeners.has(id)) {
            return
        }
        screenshotListeners.delete(id)
        stopScreenshotObserverIfNeeded()
    })
}
fun ensureScreenshotObserverStarted() {
    if (screenshotObserverStarted) {
        return
    }
    screenshotObserverStarted = true
    syncNativeLogEnabled()
    val appContext = UTSAndroid.getAppContext()
    if (appContext == null) {
        warn("screenshot observer start skipped: appContext is null")
        screenshotObserverStarted = false
        return
    }
    info("screenshot observer start")
    // The native callback only schedules work, so events are built and handed to listeners on the
    // main dispatcher. The timestamp is taken at dispatch time, and null fields are left unset on
    // the event.
    HansScreenshotObserver.start(appContext, fun(uri: String?, fileName: String?, relativePath: String?){
        UTSAndroid.getDispatcher("main").async(fun(param){
            val date = Date.now()
            val event = ScreenshotEvent(date)
            if (uri != null) {
                event.uri = uri
            }
            if (fileName != null) {
                event.fileName = fileName
            }
            if (relativePath != null) {
                event.relativePath = relativePath
            }
            info("screenshot detected", event)
            emitScreenshotEvent(event)
        })
    })
}
/**
 * Stops only when the observer was started and no listeners remain. The flag is cleared even
 * without an app context, and in that case the native stop is skipped.
 */
fun stopScreenshotObserverIfNeeded() {
    if (!screenshotObserverStarted) {
        return
    }
    if (screenshotListeners.size > 0) {
        return
    }
    screenshotObserverStarted = false
    val appContext = UTSAndroid.getAppContext()
    if (appContext != null) {
        info("screenshot observer stop")
        HansScreenshotObserver.stop(appContext)
    }
}
fun registerScreenshotListener(listener: (ScreenshotEvent) -> Unit): ScreenCaptureSubscription {
    // The current value is used before the increment, so the first listener gets id 1.
    val id = nextListenerId
    nextListenerId++
    screenshotListeners.set(id, listener)
    // Each listener added starts the observer unless it is running, so a start that found no app
    // context is tried again. Later listeners reuse the running observer.
    ensureScreenshotObserverStarted()
    return createScreenshotSubscription(id)
}
fun isAvailableByJs(): Boolean {
    return isAvailable()
}
fun setLogEnabledByJs(enabled: Boolean) {
    setLogEnabled(enabled)
}
fun isLogEnabledByJs(): Boolean {
    return isLogEnabled()
}
/**
 * Rewraps the JSON callbacks into typed options. Null options pass null through, so the call still
 * runs but nobody is notified.
 */
fun preventScreenCaptureByJs(options: PreventScreenCaptureOptionsJSONObject?) {
    if (options != null) {
        preventScreenCapture(PreventScreenCaptureOptions(options.key, fun(res){
            options.success?.invoke(res)
        }
        , fun(err){
            options.fail?.invoke(err)
        }
        , fun(res){
            options.complete?.invoke(res)
        }
        ))
    } else {
        preventScreenCapture(null)
    }
}
fun allowScreenCaptureByJs(options: AllowScreenCaptureOptionsJSONObject?) {
    if (options != null) {
        allowScreenCapture(AllowScreenCaptureOptions(options.key, fun(res){
            options.success?.invoke(res)
        }
        , fun(err){
            options.fail?.invoke(err)
        }
        , fun(res){
            options.complete?.invoke(res)
        }
        ))
    } else {
        allowScreenCapture(null)
    }
}
/**
 * The wrapper is stored on the callback's `fnJS` and reused, but every call still registers under
 * a new id.
 */
fun addScreenshotListenerByJs(listener: UTSCallback): ScreenCaptureSubscription {
    // reuse the wrapper cached on the callback so the same JS function maps to one listener
    return addScreenshotListener(if (listener.fnJS != null) {
        listener.fnJS
    } else {
        listener.fnJS = fun(event: ScreenshotEvent){
            listener.invoke(event)
        }
        listener.fnJS
    } as (event: ScreenshotEvent) -> Unit)
}
fun onScreenshotByJs(listener: UTSCallback): ScreenCaptureSubscription {
    return onScreenshot(if (listener.fnJS != null) {
        listener.fnJS
    } else {
        listener.fnJS = fun(event: ScreenshotEvent){
            listener.invoke(event)
        }
        listener.fnJS
    } as (event: ScreenshotEvent) -> Unit)
}
/**
 * Options must be non-null here, unlike the other adapters.
 */
fun getPermissionsByJs(options: GetPermissionsOptionsJSONObject) {
    getPermissions(GetPermissionsOptions(fun(res){
        options.success?.invoke(res)
    }
    , fun(err){
        options.fail?.invoke(err)
    }
    , fun(res){
        options.complete?.invoke(res)
    }
    ))
}
/**
 * Passes the typed options straight through without rewrapping.
 */
fun requestPermissionsByJs(options: GetPermissionsOptions) {
    requestPermissions(options)
}
/**
 * `blurIntensity` is copied into the typed options along with the three callbacks.
 */
fun enableAppSwitcherProtectionByJs(options: EnableAppSwitcherProtectionOptionsJSONObject?) {
    if (options != null) {
        enableAppSwitcherProtection(EnableAppSwitcherProtectionOptions(options.blurIntensity, fun(res){
            options.success?.invoke(res)
        }
        , fun(err){
            options.fail?.invoke(err)
        }
        , fun(res){
            options.complete?.invoke(res)
        }
        ))
    } else {
        enableAppSwitcherProtection(null)
    }
}
fun disableAppSwitcherProtectionByJs(options: DisableAppSwitcherProtectionOptionsJSONObject?) {
    if (options != null) {
        disableAppSwitcherProtection(DisableAppSwitcherProtectionOptions(fun(res){
            options.success?.invoke(res)
        }
        , fun(err){
            options.fail?.invoke(err)
        }
        , fun(res){
            options.complete?.invoke(res)
        }
        ))
    } else {
        disableAppSwitcherProtection(null)
    }
}

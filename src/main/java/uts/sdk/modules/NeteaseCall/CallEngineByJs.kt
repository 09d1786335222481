/*
 * Exposes CallEngine operations to JavaScript callers by turning each JSON-object parameter into
 * its typed counterpart and delegating to the inherited method. Methods that take callbacks wrap
 * the UTSCallback success and fail fields in Kotlin lambdas. A missing success callback is
 * skipped. A missing fail callback makes the failure lambda return without doing anything. The
 * other methods pass their arguments straight through and return the inherited result unchanged.
 * Event listeners go through onByJs and offByJs, and onByJs keeps one wrapper per UTSCallback.
 */
package uts.sdk.modules.NeteaseCall

import com.netease.lava.nertc.sdk.audio.NERtcAudioAINSMode
import com.netease.yunxin.kit.call.p2p.model.NECallConfig
import com.netease.yunxin.kit.call.p2p.model.NECallInfo
import com.netease.yunxin.kit.call.p2p.model.NERecordProvider
import io.dcloud.uts.UTSCallback

open class CallEngineByJs : CallEngine() {
    companion object {
        /**
         * Returns version unchanged, so JS can read it without creating an instance.
         */
        fun getVersionByJs(): kotlin.String {
            return version
        }
    }

    /**
     * Builds InitParams from the JSON fields in constructor order: appKey and params, then success
     * and fail, then the banner, floating-window and live-communication settings.
     */
    open fun setupByJs(param: InitParamsJSONObject) {
        return setup(InitParams(
            param.appKey,
            param.params,
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                // The JSON object may leave fail unset, and in that case the failure is dropped
                // without raising an error.
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            },
            param.enableIncomingBanner,
            param.enableAutoFloatingWindowWhenHome,
            param.liveCommunicationKitConfig
        ))
    }

    /**
     * Copies accountId and token from the JSON object and wraps the callbacks the same way
     * setupByJs does.
     */
    open fun loginByJs(param: LoginParamsJSONObject) {
        return login(LoginParams(
            param.accountId,
            param.token,
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    open fun logoutByJs(param: CallbackParamsJSONObject) {
        return logout(CallbackParams(
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    /**
     * accountId and callType are lateinit on CallParamsJSONObject, so reading them here throws
     * UninitializedPropertyAccessException if the caller left either one unset.
     */
    open fun callByJs(param: CallParamsJSONObject) {
        return call(CallParams(
            param.accountId,
            param.callType,
            param.params,
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    /**
     * A null argument is passed to accept as null, so a call can be accepted without callbacks.
     * Otherwise both callbacks are wrapped as usual.
     */
    open fun acceptByJs(param: AcceptParamsJSONObject?) {
        return accept(if(param != null) AcceptParams(
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ) else null)
    }

    /**
     * Passes params through unchanged, together with the wrapped callbacks.
     */
    open fun hangupByJs(param: HangupParamsJSONObject) {
        return hangup(HangupParams(
            param.params,
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    /**
     * callType and state are copied before the callbacks, which follows the constructor order of
     * SwitchCallTypeParams.
     */
    open fun switchCallTypeByJs(param: SwitchCallTypeParamsJSONObject) {
        return switchCallType(SwitchCallTypeParams(
            param.callType,
            param.state,
            {
                param.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = param.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    open fun setTimeoutByJs(millisecond: Number) {
        return setTimeout(millisecond)
    }

    /**
     * Float window and picture-in-picture both take plain CallbackParams, so only the two
     * callbacks need adapting.
     */
    open fun startFloatWindowByJs(options: CallbackParamsJSONObject) {
        return startFloatWindow(CallbackParams(
            {
                options.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = options.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    open fun startPictureInPictureByJs(options: CallbackParamsJSONObject) {
        return startPictureInPicture(CallbackParams(
            {
                options.success?.invoke()
            },
            fail@{ code, msg ->
                val fail = options.fail
                if (fail == null) {
                    return@fail
                }
                fail.invoke(code, msg)
            }
        ))
    }

    open fun stopFloatWindowByJs() {
        return stopFloatWindow()
    }

    open fun isFloatWindowVisibleByJs(): Boolean {
        return isFloatWindowVisible()
    }

    open fun setIncomingBannerEnabledByJs(enable: Boolean): Boolean {
        return setIncomingBannerEnabled(enable)
    }

    open fun showIncomingBannerByJs(caller: String, mediaType: Number) {
        return showIncomingBanner(caller, mediaType)
    }

    open fun cancelIncomingBannerByJs() {
        return cancelIncomingBanner()
    }

    /**
     * The toggles that return a Number hand back the inherited call's result unchanged, with no
     * interpretation here.
     */
    open fun enableLocalVideoByJs(enable: Boolean): Number {
        return enableLocalVideo(enable)
    }

    open fun muteLocalVideoByJs(mute: Boolean): Number {
        return muteLocalVideo(mute)
    }

    open fun muteLocalAudioByJs(mute: Boolean): Number {
        return muteLocalAudio(mute)
    }

    /**
     * SDK-typed arguments such as NERecordProvider, NECallConfig and NERtcAudioAINSMode pass
     * through without any conversion.
     */
    open fun setCallRecordProviderByJs(recordProvider: NERecordProvider) {
        return setCallRecordProvider(recordProvider)
    }

    open fun switchCameraByJs(camera: Number) {
        return switchCamera(camera)
    }

    open fun isSpeakerphoneOnByJs(): Boolean {
        return isSpeakerphoneOn()
    }

    open fun setSpeakerphoneOnByJs(enable: Boolean): Number {
        return setSpeakerphoneOn(enable)
    }

    open fun setCallConfigByJs(config: NECallConfig) {
        return setCallConfig(config)
    }

    open fun setSwitchCallTypeConfirmByJs(audioToVideoConfirm: Boolean, videoToAudioConfirm: Boolean) {
        return setSwitchCallTypeConfirm(audioToVideoConfirm, videoToAudioConfirm)
    }

    open fun setAutoFloatingWindowWhenHomeEnabledByJs(enable: Boolean) {
        return setAutoFloatingWindowWhenHomeEnabled(enable)
    }

    /**
     * Both getters may return null, and JS receives that null as it is.
     */
    open fun getCallConfigByJs(): NECallConfig? {
        return getCallConfig()
    }

    open fun getCallInfoByJs(): NECallInfo? {
        return getCallInfo()
    }

    open fun setAINSModeByJs(mode: NERtcAudioAINSMode): Number {
        return setAINSMode(mode)
    }

    open fun destroyByJs() {
        return destroy()
    }

    /**
     * Builds PermissionOptions from the requested type and the two callbacks, which invoke the
     * UTSCallback fields directly.
     */
    open fun hasPermissionByJs(options: PermissionOptionsJSONObject) {
        return hasPermission(PermissionOptions(
            options.type,
            {
                options.success!!()
            },
            fail@{ code, msg ->
                options.fail!!(code, msg)
            }
        ))
    }

    open fun startServiceByJs(callType: Number) {
        return startService(callType)
    }

    open fun stopServiceByJs(callType: Number) {
        return stopService(callType)
    }

    open fun bringAppToForegroundByJs() {
        return bringAppToForeground()
    }

    /**
     * Registers a handler for eventName. The handler is the result of an anonymous function that
     * runs at once, cast to (res: Any) -> Unit to match the handler type of on.
     */
    open fun onByJs(eventName: kotlin.String, listener: UTSCallback) {
        // Reuse the listener's cached JS function so that the same wrapper is registered each time
        return on(eventName, fun(): Any? {
            // A listener that was registered before already holds a wrapper in fnJS, and that
            // wrapper is returned as it is.
            if (listener.fnJS != null) {
                return listener.fnJS
            } else {
                // On the first registration, stores a lambda that forwards the event payload to
                // the UTSCallback, so later registrations find it here.
                listener.fnJS = fun(param: Any?) {
                    listener.invoke(param)
                }

                // Returns the wrapper just stored, the same object that later calls will reuse.
                return listener.fnJS
            }
        }() as (res: Any) -> Unit)
    }

    /**
     * off receives only the event name and not the UTSCallback, so no particular listener is
     * named.
     */
    open fun offByJs(eventName: kotlin.String) {
        return off(eventName)
    }
}

/*
 * Exposes a co-host RTC engine API that forwards its work to an AliyunRtcCoHostFacade built at
 * construction. At construction the facade is given the current uni activity, or context when
 * there is none, and is attached to the activity when one exists. Publishing and joining attach
 * the current activity again before each call, so the facade works with whichever activity is live
 * at that moment. Preview, camera switching, leaving and destroying go straight to the facade.
 */
package uts.sdk.modules.aliyunRtcCohost

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.toString

open class AliyunRtcCoHostEngine {
    private var facade: AliyunRtcCoHostFacade

    init {
        val activity = UTSAndroid.getUniActivity()
        // Falls back to context when no activity is available, so the facade is created even
        // without an activity.
        val appContext = activity ?: context
        this.facade = AliyunRtcCoHostFacade(appContext)
        if(activity != null) {
            this.facade.attachActivity(activity)
        }
    }

    open fun on(_eventName: String, _callback: Any?) {}
    open fun off(_eventName: String, _callback: Any? = null) {}
    open fun setChannelProfile(_profile: Any) {
        this.facade.setChannelProfile()
    }
    open fun setClientRole(_role: Any) {
        this.facade.setClientRole()
    }
    open fun setAudioOnlyMode(audioOnly: Boolean) {
        this.facade.setAudioOnlyMode(audioOnly)
    }
    open fun setRemoteViewConfig(_view: Any, _uid: String, _videoTrack: Any) {}
    open fun setCameraCapturerConfiguration(_config: Any) {}
    open fun setCameraCapturerContentHint(_hint: String) {}

    open fun setPreviewLayout(layout: AliyunRtcPreviewLayout?) {
        // A null layout returns without calling the facade.
        if(layout == null) {
            return
        }
        this.facade.setPreviewLayout(
            width = layout.width,
            height = layout.height,
            right = layout.right,
            bottom = layout.bottom
        )
    }

    open fun startPreview() {
        this.facade.startPreview(UTSAndroid.getUniActivity() as Activity)
    }

    open fun stopPreview() {
        this.facade.stopPreview()
    }

    open fun publishLocalAudioStream(enabled: Boolean) {
        // Fetches the activity at call time, because it may differ from the one seen at
        // construction; when it is null, attaching is skipped and publishing still proceeds.
        val activity = UTSAndroid.getUniActivity()
        if(activity != null) {
            this.facade.attachActivity(activity)
        }
        this.facade.publishLocalAudioStream(enabled)
    }

    open fun publishLocalVideoStream(enabled: Boolean) {
        val activity = UTSAndroid.getUniActivity()
        if(activity != null) {
            this.facade.attachActivity(activity)
        }
        this.facade.publishLocalVideoStream(enabled)
    }

    open fun isPublishReady(): Boolean {
        return this.facade.isPublishReady()
    }

    open fun switchCamera(_unused: Any? = null, _track: Any? = null) {
        this.facade.switchCamera()
    }

    open fun joinChannel(auth: AliyunRtcCoHostAuth, displayName: String? = null) {
        val activity = UTSAndroid.getUniActivity()
        if(activity != null) {
            this.facade.attachActivity(activity)
        }
        // A missing token or base64Token is passed as an empty string, and timestamp is passed as
        // base-10 text, or as null when absent.
        return this.facade.joinChannel(
            auth.appId,
            auth.token ?: "",
            auth.base64Token ?: "",
            auth.channelId,
            auth.userId,
            auth.role,
            auth.nonce,
            auth.timestamp?.toString(10),
            displayName
        )
    }

    open fun leaveChannel() {
        this.facade.leaveChannel()
    }

    open fun destroy() {
        this.facade.destroy()
        rtcEngine = null
    }
}

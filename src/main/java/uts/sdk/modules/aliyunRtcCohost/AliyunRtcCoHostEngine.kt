package uts.sdk.modules.aliyunRtcCohost

import android.app.Activity
import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.toString

open class AliyunRtcCoHostEngine {
    private var facade: AliyunRtcCoHostFacade

    /**
     * When no uni activity exists, the facade is built from context and no activity is attached.
     */
    init {
        val activity = UTSAndroid.getUniActivity()
        val appContext = when(activity) {
            null -> context
            else -> activity as Context
        }
        this.facade = AliyunRtcCoHostFacade(appContext as Context)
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

    /**
     * A null layout leaves the current preview layout unchanged.
     */
    open fun setPreviewLayout(layout: AliyunRtcPreviewLayout?) {
        if(layout == null) {
            return
        }
        this.facade.setPreviewLayout(
            width = when(layout.width) { null -> null else -> layout.width },
            height = when(layout.height) { null -> null else -> layout.height },
            right = when(layout.right) { null -> null else -> layout.right },
            bottom = when(layout.bottom) { null -> null else -> layout.bottom }
        )
    }

    open fun startPreview() {
        // This must be called while a uni activity exists, because the cast does not allow null.
        this.facade.startPreview(UTSAndroid.getUniActivity() as Activity)
    }

    open fun stopPreview() {
        this.facade.stopPreview()
    }

    open fun publishLocalAudioStream(enabled: Boolean) {
        // The activity is attached again on each publish, since it may have been missing at
        // construction or replaced since then.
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

    /**
     * Null token and base64Token become "". The other null fields stay null, and timestamp becomes
     * a base-10 string, for example 1700000000 becomes "1700000000".
     */
    open fun joinChannel(auth: AliyunRtcCoHostAuth, displayName: String? = null) {
        val activity = UTSAndroid.getUniActivity()
        if(activity != null) {
            this.facade.attachActivity(activity)
        }
        return this.facade.joinChannel(
            when(auth.appId) { null -> null else -> auth.appId },
            when(auth.token) { null -> "" else -> auth.token!! },
            when(auth.base64Token) { null -> "" else -> auth.base64Token!! },
            when(auth.channelId) { null -> null else -> auth.channelId },
            when(auth.userId) { null -> null else -> auth.userId },
            when(auth.role) { null -> null else -> auth.role },
            when(auth.nonce) { null -> null else -> auth.nonce },
            when(auth.timestamp) { null -> null else -> auth.timestamp!!.toString(10) },
            displayName
        )
    }

    open fun leaveChannel() {
        this.facade.leaveChannel()
    }

    open fun destroy() {
        this.facade.destroy()
        // This also clears the file-level rtcEngine reference. This instance keeps its destroyed
        // facade.
        rtcEngine = null
    }
}

/*
 * Adapts the engine for JavaScript callers: each ByJs method calls the matching engine method with
 * the same arguments. Only two of them convert their input. setPreviewLayoutByJs copies width,
 * height, right and bottom from the JSON object into an AliyunRtcPreviewLayout, keeping null as
 * null. joinChannelByJs copies nine auth fields into an AliyunRtcCoHostAuth. Because the calls go
 * through this, a subclass that overrides an engine method also changes the matching ByJs
 * behaviour.
 */
package uts.sdk.modules.aliyunRtcCohost

open class AliyunRtcCoHostEngineByJs : AliyunRtcCoHostEngine() {
    open fun onByJs(_eventName: String, _callback: Any?) {
        this.on(_eventName, _callback)
    }

    open fun offByJs(_eventName: String, _callback: Any? = null) {
        this.off(_eventName, _callback)
    }

    open fun setChannelProfileByJs(_profile: Any) {
        this.setChannelProfile(_profile)
    }

    open fun setClientRoleByJs(_role: Any) {
        this.setClientRole(_role)
    }

    open fun setAudioOnlyModeByJs(audioOnly: Boolean) {
        this.setAudioOnlyMode(audioOnly)
    }

    open fun setRemoteViewConfigByJs(_view: Any, _uid: String, _videoTrack: Any) {
        this.setRemoteViewConfig(_view, _uid, _videoTrack)
    }

    open fun setCameraCapturerConfigurationByJs(_config: Any) {
        this.setCameraCapturerConfiguration(_config)
    }

    open fun setCameraCapturerContentHintByJs(_hint: String) {
        this.setCameraCapturerContentHint(_hint)
    }

    open fun setPreviewLayoutByJs(layout: AliyunRtcPreviewLayoutJSONObject?) {
        this.setPreviewLayout(
            when(layout) {
                // A null layout is passed on unchanged, which makes setPreviewLayout return
                // without touching the facade.
                null -> null
                else -> AliyunRtcPreviewLayout(
                    width = layout.width,
                    height = layout.height,
                    right = layout.right,
                    bottom = layout.bottom
                )
            }
        )
    }

    open fun startPreviewByJs() {
        this.startPreview()
    }

    open fun stopPreviewByJs() {
        this.stopPreview()
    }

    open fun publishLocalAudioStreamByJs(enabled: Boolean) {
        this.publishLocalAudioStream(enabled)
    }

    open fun publishLocalVideoStreamByJs(enabled: Boolean) {
        this.publishLocalVideoStream(enabled)
    }

    open fun isPublishReadyByJs(): Boolean {
        return this.isPublishReady()
    }

    open fun switchCameraByJs(_unused: Any? = null, _track: Any? = null) {
        this.switchCamera(_unused, _track)
    }

    /**
     * Builds the auth with named arguments, so the parameter order of AliyunRtcCoHostAuth does not
     * matter here; joinChannel then attaches the current activity again before joining.
     */
    open fun joinChannelByJs(auth: AliyunRtcCoHostAuthJSONObject, displayName: String? = null) {
        return this.joinChannel(
            AliyunRtcCoHostAuth(
                appId = auth.appId,
                channelId = auth.channelId,
                userId = auth.userId,
                role = auth.role,
                nonce = auth.nonce,
                timestamp = auth.timestamp,
                token = auth.token,
                base64Token = auth.base64Token,
                sessionId = auth.sessionId
            ),
            displayName
        )
    }

    open fun leaveChannelByJs() {
        this.leaveChannel()
    }

    open fun destroyByJs() {
        this.destroy()
    }
}

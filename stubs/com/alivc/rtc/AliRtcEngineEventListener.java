// Stand-in for the RTC engine's event listener base, com.alivc.rtc.AliRtcEngineEventListener (no
// registry serves it): every callback does nothing until a subclass overrides it.
package com.alivc.rtc;

public class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result, String channel, int elapsed) {}

    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {}

    public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status, AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {}

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    public void onOccurError(int error, String msg) {}

    public void OnLocalAudioStateChanged(int state) {}

    public void OnLocalVideoStateChanged(int state) {}

    // Those the live pusher's RtcEngineProxy overrides besides.
    public void OnLocalDeviceException(AliRtcEngine.AliRtcEngineLocalDeviceType deviceType, AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exceptionType, String msg) {}

    public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channelId) {}

    public void onConnectionLost() {}

    public void onConnectionRecovery() {}

    public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {}

    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) {}

    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {}

    public void onNetworkQualityProbeTestResult(int code, AliRtcEngine.AlirtcNetworkQualityProbeResult result) {}

    public void onOccurWarning(int warn, String msg) {}

    public void onPerformanceLow() {}

    public void onPermormanceRecovery() {}

    public void onPublishLiveStreamStateChanged(String s, AliRtcEngine.AliRtcLiveTranscodingState state, AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) {}

    public void onPublishLiveStreamStateChangedWithTaskId(String taskId, AliRtcEngine.AliRtcLiveTranscodingState state, AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) {}

    public void onPublishStreamByRtsUrlResult(String errorUrl, int error) {}

    public void onPublishTaskStateChanged(String taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus status) {}

    public void onPublishTaskStateChangedWithTaskId(String taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus status) {}

    public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    public void onScreenShareSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}

    public void onSnapshotComplete(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, android.graphics.Bitmap bitmap, boolean success) {}

    public void onStopPublishStreamByRtsUrlResult(String errorUrl, int error) {}

    public void onStopSubscribeStreamByRtsUrlResult(String errorUrl, int error) {}

    public void onSubscribeStreamByRtsUrlResult(String errorUrl, int error) {}

    public void onSubscribeStreamTypeChanged(String uid, AliRtcEngine.AliRtcVideoStreamType oldStreamType, AliRtcEngine.AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) {}

    public void onTryToReconnect() {}

    public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) {}

    public void onVideoSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}
}

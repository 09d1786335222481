// Stand-in for the RTC engine's notification base, com.alivc.rtc.AliRtcEngineNotify (no registry
// serves it): every callback does nothing until a subclass overrides it.
package com.alivc.rtc;

public class AliRtcEngineNotify {
    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {}

    public void onFirstAudioPacketSent(String userId, int elapsed) {}

    public void onFirstAudioPacketSent(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, int elapsed) {}

    public void onFirstVideoPacketSent(String userId, AliRtcEngine.AliRtcVideoTrack videoTrack, int elapsed) {}

    // Those the live pusher's RtcEngineProxy overrides besides.
    public void onAliRtcStats(AliRtcEngine.AliRtcStats engineStats) {}

    public void onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode playState, AliRtcEngine.AliRtcAudioAccompanyErrorCode errorCode) {}

    public void onAudioEffectFinished(int soundId) {}

    public void onAudioFileInfo(AliRtcEngine.AliRtcAudioFileInfo fileInfo, AliRtcEngine.AliRtcAudioAccompanyErrorCode errorCode) {}

    public void onAudioFocusChange(int focusChange) {}

    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType routing) {}

    public void onAuthInfoExpired() {}

    public void onAuthInfoWillExpire() {}

    public void onBye(int code) {}

    public void onChannelRelayEvent(int mediaRelayEvent) {}

    public void onChannelRelayStateChanged(int mediaRelayState, int mediaRelayError, String channel) {}

    public void onDataChannelMessage(String streamName, AliRtcEngine.AliRtcDataChannelMsg msg) {}

    public void onFirstAudioPacketReceived(String channel, int preloadTime) {}

    public void onFirstRemoteAudioDecoded(String uid, int elapsed) {}

    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack type, int width, int height, int elapsed) {}

    public void onFirstVideoFrameReceived(String uid, AliRtcEngine.AliRtcVideoTrack type, int elapsed) {}

    public void onFirstVideoPacketReceived(String channel, AliRtcEngine.AliRtcVideoTrack type, int preloadTime) {}

    public void onMediaExtensionMsgReceived(String streamName, int msgType, byte[] data) {}

    public void onMediaRecordEvent(int recordMediaEvent, String recordMediaFilePath) {}

    public void onRemoteAudioAccompanyFinished(String channel) {}

    public void onRemoteAudioAccompanyStarted(String channel) {}

    public void onRemoteTrackAvailableNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) {}

    public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason reason) {}

    public void onRemoteUserOnLineNotify(String uid, int elapsed) {}

    public void onRemoteVideoChanged(String streamName, AliRtcEngine.AliRtcVideoTrack videoTrack, AliRtcEngine.AliRtcVideoState videoState, AliRtcEngine.AliRtcVideoReason videoReason) {}

    public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) {}

    public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) {}

    public void onRtcRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats) {}

    public void onRtcRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats) {}

    public void onUserAudioInterruptedBegin(String userId) {}

    public void onUserAudioInterruptedEnded(String userId) {}

    public void onUserAudioMuted(String uid, boolean isMute) {}

    public void onUserVideoEnabled(String uid, boolean enable) {}

    public void onUserVideoMuted(String uid, boolean isMute) {}

    public void onUserWillBecomeActive(String userId) {}

    public void onUserWillResignActive(String userId) {}

    public void onVideoResolutionChanged(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int width, int height) {}
}

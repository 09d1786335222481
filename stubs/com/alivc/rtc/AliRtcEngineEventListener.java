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
}

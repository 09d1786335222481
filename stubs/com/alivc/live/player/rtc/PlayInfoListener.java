// Stand-in for the live pusher SDK's remote play listener (no registry serves it).
package com.alivc.live.player.rtc;

import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.rtc.AliRtcEngine;

public interface PlayInfoListener {
    void onPlayStarted();

    void onPlayStopped();

    void onError(int code, String msg);

    void onAudioSubscribeState(AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState);

    void onVideoSubscribeState(AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState);

    void onScreenShareSubscribeState(AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState);

    void onNetworkQualityChange(AlivcLiveNetworkQuality upQuality, AlivcLiveNetworkQuality downQuality);

    void onUserOffline(AliRtcEngine.AliRtcUserOfflineReason reason);

    void onUserAudioMuted(boolean muted);

    void onUserVideoMuted(boolean muted);

    void onUserVideoEnabled(boolean enabled);

    void onFirstAudioPacketReceived();

    void onFirstAudioDecoded();

    void onFirstVideoPacketReceived();

    void onFirstVideoFrameDrawn();

    void onVideoResolutionChanged(int width, int height);

    void onDataChannelMessage(byte[] data);

    void onMediaExtensionMsg(int msgType, byte[] data);

    void onRtcStats(AliRtcEngine.AliRtcStats stats);

    void onRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats);

    void onRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats);

    void onAudioVolume(int volume, boolean speaking);

    void onRemoteVideoFrame(AlivcLivePushVideoFrame frame);

    boolean onRemoteAudioFrame(AlivcLivePushAudioFrame frame);
}

// Stand-in for the RTC engine's notification base, com.alivc.rtc.AliRtcEngineNotify (no registry
// serves it): every callback does nothing until a subclass overrides it.
package com.alivc.rtc;

public class AliRtcEngineNotify {
    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {}

    public void onFirstAudioPacketSent(String userId, int elapsed) {}

    public void onFirstAudioPacketSent(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack, int elapsed) {}

    public void onFirstVideoPacketSent(String userId, AliRtcEngine.AliRtcVideoTrack videoTrack, int elapsed) {}
}

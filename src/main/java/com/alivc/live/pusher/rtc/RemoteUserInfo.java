/*
 * Mutable record of one remote participant, identified by userId and channelId, holding the last
 * reported audio and video tracks plus mute and video-enabled flags; newer reports are compared
 * with these values.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.rtc.AliRtcEngine;

/**
 * A remote user seen online in the room, with the tracks and mute states last reported for it.
 */
public class RemoteUserInfo {
    public String userId;
    public String channelId;
    /**
     * Starts at No: only a No to Mic change is reported as audio available.
     */
    public AliRtcEngine.AliRtcAudioTrack audioTrack = AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo;
    /**
     * Starts at No, so a first report of Camera or Screen differs from it.
     */
    public AliRtcEngine.AliRtcVideoTrack videoTrack = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
    public boolean audioMuted;
    public boolean videoMuted;
    /**
     * Starts true, so the states replayed once play starts don't report video as disabled.
     */
    public boolean videoEnabled = true;

    @Override
    public String toString() {
        // Prints every field in a fixed order, channel before user, with the flags named.
        return "RemoteUserInfo[" + channelId + ", " + userId + ", " + audioTrack + ", " + videoTrack
                + ", audioMuted=" + audioMuted + ", videoMuted=" + videoMuted + ", videoEnabled=" + videoEnabled + "]";
    }
}

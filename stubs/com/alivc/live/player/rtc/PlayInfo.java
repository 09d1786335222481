// Stand-in for the live pusher SDK's remote play entry (no registry serves it): whom to play, how,
// where, and who listens; the proxy keeps the playing and awaiting-push flags in it.
package com.alivc.live.player.rtc;

import android.widget.FrameLayout;

import com.alivc.live.biz.utils.ListenerGroup;
import com.alivc.live.player.AlivcLivePlayConfig;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.rtc.PlayType;
import com.alivc.rtc.AliRtcEngine;

public class PlayInfo {
    public String userId;
    public String channelId;
    public String rtsUrl;
    public PlayType playType = PlayType.CO_STREAMING_USER;
    public AlivcLivePlayVideoStreamType videoStreamType = AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    public AlivcLivePlayAudioStreamType audioStreamType = AlivcLivePlayAudioStreamType.STREAM_MIC;
    public final ListenerGroup<PlayInfoListener> listeners = new ListenerGroup<>();
    public boolean peerMuted;
    public boolean awaitingPush;
    public FrameLayout container;
    public AliRtcEngine.AliRtcVideoCanvas canvas;
    public boolean overlay;
    public AlivcLivePlayConfig playConfig = new AlivcLivePlayConfig();
    private boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isAwaitingPush() {
        return awaitingPush;
    }

    public void setAwaitingPush(boolean awaitingPush) {
        this.awaitingPush = awaitingPush;
    }

    @Override
    public String toString() {
        return "PlayInfo[" + playType + ", " + channelId + ", " + userId + ", " + videoStreamType + ", " + audioStreamType
                + (rtsUrl == null ? "" : ", " + rtsUrl) + ", playing=" + playing + ", awaitingPush=" + awaitingPush + "]";
    }
}

// Stand-in for the live pusher SDK's remote audio kinds (no registry serves it): each kind holds
// the ones before it (the dual stream comes with the microphone), so two combine into the larger.
package com.alivc.live.player.annotations;

public enum AlivcLivePlayAudioStreamType {
    STREAM_NONE, STREAM_MIC, STREAM_DUAL;

    public static AlivcLivePlayAudioStreamType combineAudioStreamTypes(AlivcLivePlayAudioStreamType a, AlivcLivePlayAudioStreamType b) {
        if (a == null) {
            return b == null ? STREAM_NONE : b;
        }
        if (b == null) {
            return a;
        }
        return a.ordinal() >= b.ordinal() ? a : b;
    }
}

// Stand-in for the live pusher SDK's local audio frame listener (no registry serves it).
package com.alivc.live.pusher;

public interface AlivcLivePushAudioFrameListener {
    boolean onCapturedAudioFrame(AlivcLivePushAudioFrame frame);

    boolean onProcessCapturedAudioFrame(AlivcLivePushAudioFrame frame);

    boolean onPublishAudioFrame(AlivcLivePushAudioFrame frame);

    boolean onPlaybackAudioFrame(AlivcLivePushAudioFrame frame);

    boolean onMixedAllAudioFrame(AlivcLivePushAudioFrame frame);
}

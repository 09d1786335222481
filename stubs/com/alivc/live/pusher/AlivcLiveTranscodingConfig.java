// Stand-in for the live pusher SDK's mix transcoding layout (no registry serves it): unset fields
// (null or 0) take the push config's values.
package com.alivc.live.pusher;

import java.util.List;

public class AlivcLiveTranscodingConfig {
    /** How a stream is fitted into its pane (the name is picked: the callers only pass it on). */
    public enum CropMode {
        CROP, FILL
    }

    public List<AlivcLiveMixStream> mixStreams;
    public int backgroundColor;
    public CropMode cropMode;
    public AlivcAudioSampleRateEnum audioSampleRate;
    public AlivcAudioChannelEnum audioChannel;
    public int audioBitrate;
    public int videoWidth;
    public int videoHeight;
    public int videoBitrate;
    public AlivcFpsEnum videoFPS;
    public AlivcVideoEncodeGopEnum videoGOP;
}

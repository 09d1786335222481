// Stand-in for the live pusher SDK's video update (no registry serves it): unset fields (null or 0)
// leave the encoder's value alone.
package com.alivc.live.pusher;

public class AlivcLivePushVideoConfig {
    public AlivcResolutionEnum resolution;
    public int targetBitrate;
    public int minBitrate;
    public int fps;
    public AlivcVideoEncodeGopEnum gop;
}

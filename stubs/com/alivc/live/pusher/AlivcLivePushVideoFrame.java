// Stand-in for the live pusher SDK's video frame (no registry serves it): pixels, size and time.
package com.alivc.live.pusher;

public class AlivcLivePushVideoFrame {
    public byte[] data;
    public int width;
    public int height;
    public long timestamp;
}

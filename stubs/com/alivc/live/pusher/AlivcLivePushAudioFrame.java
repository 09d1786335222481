// Stand-in for the live pusher SDK's audio frame (no registry serves it): PCM samples and their
// layout.
package com.alivc.live.pusher;

public class AlivcLivePushAudioFrame {
    public byte[] data;
    public int samples;
    public int channels;
    public int sampleRate;
}

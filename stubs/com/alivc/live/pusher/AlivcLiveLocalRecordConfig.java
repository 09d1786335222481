// Stand-in for the live pusher SDK's local record settings (no registry serves it): valid with a
// storage path, a stream type and a media format.
package com.alivc.live.pusher;

import android.text.TextUtils;

public class AlivcLiveLocalRecordConfig {
    /** What is recorded (the name is picked: the callers only pass it on). */
    public enum StreamType {
        AUDIO, VIDEO, AUDIO_VIDEO
    }

    /** The file's format (the name is picked). */
    public enum MediaFormat {
        AAC, WAV, MP4
    }

    /** The recorded audio's quality (the name is picked). */
    public enum AudioQuality {
        LOW, MEDIUM, HIGH
    }

    public String storagePath;
    public StreamType streamType = StreamType.AUDIO_VIDEO;
    public MediaFormat mediaFormat = MediaFormat.MP4;
    public AlivcAudioSampleRateEnum audioSampleRate = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000;
    public AudioQuality audioQuality = AudioQuality.MEDIUM;
    public long maxSize;
    public long maxDuration;

    public boolean isValid() {
        return !TextUtils.isEmpty(storagePath) && streamType != null && mediaFormat != null;
    }
}

// Stand-in for the live pusher SDK's audio quality modes (no registry serves it): the mode follows
// the sample rate, then the channel count.
package com.alivc.live.annotations;

public enum AlivcLiveAudioProfileQualityMode {
    LOW_QUALITY_MODE, BASIC_QUALITY_MODE, HIGH_QUALITY_MODE, STEREO_HIGH_QUALITY_MODE,
    SUPER_HIGH_QUALITY_MODE, STEREO_SUPER_HIGH_QUALITY_MODE;

    public static AlivcLiveAudioProfileQualityMode getAudioProfileQualityMode(int sampleRate, int channels, boolean superHigh) {
        if (sampleRate <= 16000) {
            return LOW_QUALITY_MODE;
        }
        if (sampleRate <= 32000) {
            return BASIC_QUALITY_MODE;
        }
        if (channels >= 2) {
            return superHigh ? STEREO_SUPER_HIGH_QUALITY_MODE : STEREO_HIGH_QUALITY_MODE;
        }
        return superHigh ? SUPER_HIGH_QUALITY_MODE : HIGH_QUALITY_MODE;
    }
}

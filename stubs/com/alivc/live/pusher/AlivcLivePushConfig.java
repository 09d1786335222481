// Stand-in for the live pusher SDK's push configuration (no registry serves it): the settings the
// RTC engine proxy reads, with plain defaults (540P portrait, 20 fps, 48 kHz stereo AAC, hardware
// H264, front camera); sizes and bitrates follow the resolution.
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveAudioCodecType;
import com.alivc.live.annotations.AlivcLiveMode;

import java.util.HashMap;

/**
 * Only setAudioOnly and setEnableRTSForInteractiveMode exist in this stub, so every other field
 * always keeps the default given here. The SDK's config also has setters such as setResolution and
 * setFps.
 */
public class AlivcLivePushConfig {
    /** How the camera's output is tuned (the name is picked: the callers only pass it on). */
    public enum CaptureOutputPreference {
        AUTO, PERFORMANCE, PREVIEW
    }

    private AlivcResolutionEnum resolution = AlivcResolutionEnum.RESOLUTION_540P;
    private int targetVideoBitrate = AlivcResolutionEnum.getTargetBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
    private int minVideoBitrate = AlivcResolutionEnum.getMinBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
    private int fps = 20;
    private int videoEncodeGop = 2;
    private AlivcEncodeModeEnum videoEncodeMode = AlivcEncodeModeEnum.Encode_MODE_HARD;
    private AlivcEncodeType videoEncodeType = AlivcEncodeType.Encode_TYPE_H264;
    private int audioChannels = 2;
    private AlivcAudioSampleRateEnum audioSampleRate = AlivcAudioSampleRateEnum.AUDIO_SAMPLE_RATE_48000;
    private AlivcLiveAudioCodecType audioCodecType = AlivcLiveAudioCodecType.AAC;
    private AlivcAudioSceneModeEnum audioSceneMode = AlivcAudioSceneModeEnum.AUDIO_SCENE_DEFAULT_MODE;
    private CaptureOutputPreference cameraCaptureOutputPreference = CaptureOutputPreference.PREVIEW;
    private int cameraType = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT.getCameraId();
    private int previewOrientation = AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation();
    private AlivcLivePushMonitorLevel monitorLevel = AlivcLivePushMonitorLevel.ALL;
    private final HashMap<String, String> extras = new HashMap<>();
    private String userName = null;
    private boolean audioOnly = false;
    private boolean enableRTSForInteractiveMode = false;
    private boolean enableDataChannelMessage = false;
    private boolean enableRemoteVideoFrameCallback = false;
    private boolean enableVideoCodecDowngrade = false;
    private boolean externMainStream = false;
    private boolean h5CompatibleMode = false;
    private boolean pushMirror = false;

    public AlivcResolutionEnum getResolution() { return resolution; }

    public int getWidth() { return AlivcResolutionEnum.getResolutionWidth(resolution, AlivcLiveMode.AlivcLiveInteractiveMode); }

    public int getHeight() { return AlivcResolutionEnum.getResolutionHeight(resolution, AlivcLiveMode.AlivcLiveInteractiveMode); }

    public int getTargetVideoBitrate() { return targetVideoBitrate; }

    public int getMinVideoBitrate() { return minVideoBitrate; }

    public int getFps() { return fps; }

    public int getVideoEncodeGop() { return videoEncodeGop; }

    public AlivcEncodeModeEnum getVideoEncodeMode() { return videoEncodeMode; }

    public AlivcEncodeType getVideoEncodeType() { return videoEncodeType; }

    public int getAudioChannels() { return audioChannels; }

    public AlivcAudioSampleRateEnum getAudioSampleRate() { return audioSampleRate; }

    public AlivcLiveAudioCodecType getAudioCodecType() { return audioCodecType; }

    public AlivcAudioSceneModeEnum getAudioSceneMode() { return audioSceneMode; }

    public CaptureOutputPreference getCameraCaptureOutputPreference() { return cameraCaptureOutputPreference; }

    public int getCameraType() { return cameraType; }

    public int getPreviewOrientation() { return previewOrientation; }

    public AlivcLivePushMonitorLevel getMonitorLevel() { return monitorLevel; }

    public HashMap<String, String> getExtras() { return extras; }

    public String getUserName() { return userName; }

    public boolean isAudioOnly() { return audioOnly; }

    public boolean isEnableRTSForInteractiveMode() { return enableRTSForInteractiveMode; }

    public boolean isEnableDataChannelMessage() { return enableDataChannelMessage; }

    public boolean isEnableRemoteVideoFrameCallback() { return enableRemoteVideoFrameCallback; }

    public boolean isEnableVideoCodecDowngrade() { return enableVideoCodecDowngrade; }

    public boolean isExternMainStream() { return externMainStream; }

    public boolean isH5CompatibleMode() { return h5CompatibleMode; }

    public boolean isPushMirror() { return pushMirror; }

    // The host's part: what a pusher sets before handing the config over.

    public void setAudioOnly(boolean audioOnly) { this.audioOnly = audioOnly; }

    public void setEnableRTSForInteractiveMode(boolean enable) { this.enableRTSForInteractiveMode = enable; }
}

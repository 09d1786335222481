// Stand-in for the RTC engine, com.alivc.rtc.AliRtcEngine (no registry serves it): a plain engine.
// It records what it is told and keeps the listeners it is given. It answers a join or a publish on
// the main looper with what a server would send: the join result (with the channel and user of a
// full token when none are passed) and the connected status; for a publish made in the channel,
// the Published state and the first packet sent. Its state queries follow from the calls it got.
// One engine at a time: getInstance returns it until destroy().
package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

public class AliRtcEngine {
    public enum AliRTCSdkChannelProfile { AliRTCSdkInteractiveLive }
    public enum AliRTCSdkClientRole { AliRTCSdkInteractive }
    public enum AliRtcAudioProfile { AliRtcEngineHighQualityMode, AliRtcEngineBasicQualityMode, AliRtcEngineLowQualityMode, AliRtcEngineStereoHighQualityMode, AliRtcEngineSuperHighQualityMode, AliRtcEngineStereoSuperHighQualityMode }
    public enum AliRtcAudioScenario { AliRtcSceneDefaultMode, AliRtcSceneEducationMode, AliRtcSceneMusicMode }
    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic, AliRtcAudioTrackDual }
    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth }
    public enum AliRtcPublishState { AliRtcStatsNoPublish, AliRtcStatsPublished }
    public enum AliRtcConnectionStatus { AliRtcConnectionStatusDisconnected, AliRtcConnectionStatusConnected, AliRtcConnectionStatusReconnecting, AliRtcConnectionStatusFailed }
    public enum AliRtcConnectionStatusChangeReason { AliRtcConnectionChangedJoinSuccess, AliRtcConnectionChangedNetworkInterrupted, AliRtcConnectionChangedReconnectFailed }
    public enum AliRtcMuteLocalAudioMode { AliRtcMuteAudioModeDefault, AliRtcMuteOnlyMicAudioMode }
    public enum AliRtcVideoPipelineMirrorMode { AliRtcVideoPipelineMirrorModeNoMirror, AliRtcVideoPipelineMirrorModeBothMirror }
    public enum AliRtcVideoEncoderOrientationMode { AliRtcVideoEncoderOrientationModeAdaptive, AliRtcVideoEncoderOrientationModeFixedPortrait, AliRtcVideoEncoderOrientationModeFixedLandscape }
    public enum AliRtcVideoEncoderMirrorMode { AliRtcVideoEncoderMirrorModeDisabled, AliRtcVideoEncoderMirrorModeEnabled }
    public enum AliRtcRenderMode { AliRtcRenderModeAuto, AliRtcRenderModeFill, AliRtcRenderModeStretch, AliRtcRenderModeCrop }
    /** OnlyFront shows the local view mirrored while the front camera is on. */
    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllDisabled, AliRtcRenderMirrorModeAllEnabled }

    public static class AliRtcVideoDimensions {
        public int width;
        public int height;

        public AliRtcVideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class AliRtcVideoEncoderConfiguration {
        public AliRtcVideoDimensions dimensions;
        public int frameRate;
        /** Kbps. */
        public int bitrate;
        /** Milliseconds. */
        public int keyFrameInterval;
        public AliRtcVideoEncoderOrientationMode orientationMode;
        public AliRtcVideoEncoderMirrorMode mirrorMode;
        /** Kbps. */
        public int minBitrate;
    }

    public static class AliRtcVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
        public int backgroundColor;
        public AliRtcRotationMode rotationMode;
    }

    private static AliRtcEngine instance;

    public static AliRtcEngine getInstance(Context context) {
        if (instance == null) instance = new AliRtcEngine();
        return instance;
    }

    protected AliRtcEngine() {}

    private AliRtcEngineEventListener eventListener;
    private AliRtcEngineNotify engineNotify;

    // What it was told.
    private AliRtcAudioProfile audioProfile;
    private AliRtcAudioScenario audioScenario;
    private AliRtcVideoEncoderConfiguration encoderConfig;
    private AliRtcVideoCanvas localCanvas;
    private boolean audioOnly, localVideo = true, videoCapture = true, previewing, frontCamera = true;
    private boolean publishAudio, publishVideo;

    // The channel: each join opens a session; leaving ends it.
    private int session;
    private String channel, userId;
    private boolean inCall, audioPublished, videoPublished;
    private AliRtcConnectionStatus status = AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected;

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) { eventListener = listener; }
    public void setRtcEngineNotify(AliRtcEngineNotify notify) { engineNotify = notify; }

    public void setChannelProfile(AliRTCSdkChannelProfile profile) {}
    public void setClientRole(AliRTCSdkClientRole role) {}
    public int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario) { audioProfile = profile; audioScenario = scenario; return 0; }
    public void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration config) { encoderConfig = config; }
    /**
     * The mode is ignored and 0 is returned, so nothing is mirrored, whereas the SDK applies the
     * mirror mode to preview and encoded video.
     */
    public int setVideoMirrorMode(AliRtcVideoPipelineMirrorMode mode) { return 0; }
    /**
     * The volume is ignored here, whereas the SDK scales the captured audio by it.
     */
    public int setRecordingVolume(int volume) { return 0; }
    public void setDefaultSubscribeAllRemoteAudioStreams(boolean sub) {}
    public void setDefaultSubscribeAllRemoteVideoStreams(boolean sub) {}
    public int subscribeAllRemoteAudioStreams(boolean sub) { return 0; }
    public int subscribeAllRemoteVideoStreams(boolean sub) { return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean on) { return 0; }
    /**
     * No effect here, whereas the SDK switches audio output between the speakerphone and the
     * earpiece.
     */
    public void enableSpeakerphone(boolean on) {}

    public int setAudioOnlyMode(boolean on) { audioOnly = on; return 0; }
    public int enableLocalVideo(boolean on) { localVideo = on; return 0; }
    public int enableVideoCapture(boolean on) { videoCapture = on; return 0; }
    public int enableLocalAudio(boolean on) { return 0; }
    public int enableAudioCapture(boolean on) { return 0; }
    public int requestAudioFocus() { return 0; }
    public int startAudioCapture() { return 0; }
    public int stopAudioCapture() { return 0; }
    /**
     * Only returns 0, whereas the SDK stops sending the microphone's sound while muted.
     */
    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) { return 0; }
    /**
     * Only returns 0, whereas the SDK stops sending the camera track's picture while muted.
     */
    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) { return 0; }

    public TextureView createRenderTextureView(Context context) { return new TextureView(context); }

    public int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        localCanvas = canvas;
        showMirror();
        return 0;
    }

    public int startPreview() { previewing = true; return 0; }
    public int stopPreview() { previewing = false; return 0; }

    public int switchCamera() {
        frontCamera = !frontCamera;
        showMirror();
        return 0;
    }

    private void showMirror() {
        if (localCanvas == null || localCanvas.view == null) return;
        boolean mirrored = localCanvas.mirrorMode == AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront && frontCamera;
        localCanvas.view.setScaleX(mirrored ? -1f : 1f);
    }

    public int joinChannel(AliRtcAuthInfo info, String userName) {
        return join(info.channelId, info.userId);
    }

    /**
     * Without a channel and user, they are read from the full token: Base64 of the JSON of appid,
     * channelid, userid, nonce, timestamp and token. A token that doesn't read so is refused with -1.
     */
    public int joinChannel(String token, String channelId, String userId, String userName) {
        if (channelId != null && userId != null) return join(channelId, userId);
        try {
            org.json.JSONObject fields = new org.json.JSONObject(new String(android.util.Base64.decode(token, android.util.Base64.DEFAULT), java.nio.charset.StandardCharsets.UTF_8));
            return join(fields.getString("channelid"), fields.getString("userid"));
        } catch (org.json.JSONException | IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * The join result is passed on even when the session has ended meanwhile, as a server's answer
     * would be; the engine itself is in the channel only if the session is still the current one.
     */
    private int join(final String channelId, final String uid) {
        final int joined = ++session;
        channel = channelId;
        userId = uid;
        inCall = audioPublished = videoPublished = false;
        final long start = SystemClock.elapsedRealtime();
        answer(() -> {
            boolean current = joined == session;
            if (current) {
                inCall = true;
                status = AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
            }
            int elapsed = (int) (SystemClock.elapsedRealtime() - start);
            if (eventListener != null) eventListener.onJoinChannelResult(0, channelId, uid, elapsed);
            if (current && eventListener != null) eventListener.onConnectionStatusChange(status, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedJoinSuccess);
        });
        return 0;
    }

    public void leaveChannel() {
        session++;
        inCall = audioPublished = videoPublished = false;
        status = AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected;
        // The stats object has no fields in this stub, whereas the SDK reports the call's
        // statistics in it.
        answer(() -> { if (eventListener != null) eventListener.onLeaveChannelResult(0, new AliRtcStats()); });
    }

    public int publishLocalAudioStream(boolean enabled) {
        publishAudio = enabled;
        if (!enabled) audioPublished = false;
        else if (inCall) answerPublish(false);
        return 0;
    }

    public int publishLocalVideoStream(boolean enabled) {
        publishVideo = enabled;
        if (!enabled) videoPublished = false;
        else if (inCall) answerPublish(true);
        return 0;
    }

    /** Answered only while the same session lasts and the track is still asked for. */
    private void answerPublish(final boolean video) {
        final int publishing = session;
        final long start = SystemClock.elapsedRealtime();
        answer(() -> {
            if (publishing != session || !inCall || !(video ? publishVideo : publishAudio)) return;
            int elapsed = (int) (SystemClock.elapsedRealtime() - start);
            AliRtcPublishState from = AliRtcPublishState.AliRtcStatsNoPublish, to = AliRtcPublishState.AliRtcStatsPublished;
            if (video) {
                videoPublished = true;
                if (eventListener != null) eventListener.onVideoPublishStateChanged(from, to, elapsed, channel);
                if (engineNotify != null) engineNotify.onFirstVideoPacketSent(userId, AliRtcVideoTrack.AliRtcVideoTrackCamera, elapsed);
            } else {
                audioPublished = true;
                if (eventListener != null) eventListener.onAudioPublishStateChanged(from, to, elapsed, channel);
                if (engineNotify != null) engineNotify.onFirstAudioPacketSent(userId, elapsed);
            }
        });
    }

    private static void answer(Runnable callbacks) {
        new Handler(Looper.getMainLooper()).post(callbacks);
    }

    public boolean isInCall() { return inCall; }
    public AliRtcConnectionStatus getCurrentConnectionStatus() { return status; }
    public boolean isLocalAudioStreamPublished() { return audioPublished; }
    public boolean isLocalVideoStreamPublished() { return videoPublished; }

    /** The camera runs while video is on and either previewed or published. */
    public boolean isCameraOn() {
        return localVideo && videoCapture && !audioOnly && (previewing || videoPublished);
    }

    /** Leaves, drops the listeners, and lets the next getInstance build a new engine. */
    public void destroy() {
        leaveChannel();
        previewing = false;
        eventListener = null;
        engineNotify = null;
        if (instance == this) instance = null;
    }

    // What the live pusher's RtcEngineProxy uses besides: it is created with extras, takes JSON
    // parameters, keeps its observers, and answers on the main looper a leave with
    // onLeaveChannelResult, an RTS publish or stop (artc:// URLs only), a subscribe while in the
    // channel with the Subscribed states, an RTS pull, a transcoding update with the task's Update
    // status, a snapshot with a bitmap, and a record's start and stop with their events.

    public enum AliRtcNetworkQuality { AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad, AliRtcNetworkVeryBad }
    public enum AliRtcSubscribeState { AliRtcStatsNoSubscribe, AliRtcStatsSubscribed }
    public enum AliRtcAudioAccompanyStateCode { AliRtcAudioAccompanyStarted, AliRtcAudioAccompanyStopped, AliRtcAudioAccompanyPaused, AliRtcAudioAccompanyResumed, AliRtcAudioAccompanyEnded, AliRtcAudioAccompanyFailed }
    public enum AliRtcAudioAccompanyErrorCode {}
    public enum AliRtcTrascodingPublishTaskStatus { AliRtcTrascodingPublishTaskStatusUpdate }
    public enum AliRtcUserOfflineReason { AliRtcUserOfflineQuit }
    public enum AliRtcCaptureOutputPreference { ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO, ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE, ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW }
    public enum AliRtcCameraDirection { CAMERA_REAR, CAMERA_FRONT }
    public enum AliRtcRotationMode { AliRtcRotationMode_0, AliRtcRotationMode_90, AliRtcRotationMode_180, AliRtcRotationMode_270 }
    public enum AliRtcVideoSourceType { AliRtcVideoSourceCamera, AliRtcVideoSourceScreenShare }
    public enum AliRtcVideoCodecKindType { AliRtcVideoCodecKind_Encoder }
    public enum AliRtcVideoFormat { AliRtcVideoFormatI420, AliRtcVideoFormatRGBA, AliRtcVideoFormatH264, AliRtcVideoFormatH265 }
    public enum AliRtcLiveTranscodingMixMode { AliRtcLiveTranscodingSINGLE, AliRtcLiveTranscodingMIX }
    public enum AliRtcLiveTranscodingSourceType { AliRtcLiveTranscodingCamera, AliRtcLiveTranscodingShareScreen }
    public enum AliRtcLiveTranscodingStreamType { AliRtcLiveTranscodingOrigin, AliRtcLiveTranscodingAudio, AliRtcLiveTranscodingVideo }
    public enum AliRtcLiveTranscodingMediaProcessMode { AliRtcLiveTranscodingNormal }
    public enum AliRtcLiveTranscodingTaskProfile { AliRtcLiveTranscoding_Profile_Mixed, AliRtcLiveTranscoding_Profile_16IN_1080P }
    public enum AliRtcLiveTranscodingVideoCodec { AliRtcLiveTranscodingVideoCodec_H264, AliRtcLiveTranscodingVideoCodec_H265 }
    public enum AliRtcLiveTranscodingCropMode { AliRtcLiveTranscodingCrop, AliRtcLiveTranscodingFill }
    public enum AliRtcVideoQuality { AliRtcVideoQualityDefault }
    public enum AliRtcRecordVideoEncodeMode { AliRtcRecordReusingEncoderMode }
    public enum AliRtcAudioQuality { AliRtcAudioQualityLow, AliRtcAudioQualityMedium, AliRtcAudioQualityHigh }
    public enum AliRtcRecordType { AliRtcRecordTypeAudio, AliRtcRecordTypeVideo, AliRtcRecordTypeAudioVideo }
    public enum AliRtcRecordFormat { AliRtcRecordFormatAAC, AliRtcRecordFormatWAV, AliRtcRecordFormatMP4 }
    public enum AliRtcEngineLocalDeviceType {}
    public enum AliRtcAudioRouteType {}
    public enum AliRtcVideoState {}
    public enum AliRtcVideoReason {}
    public enum AliRtcVideoStreamType {}

    public enum AliRtcEngineLocalDeviceExceptionType {
        AliRtcEngineLocalDeviceExceptionMicOpenFail(1), AliRtcEngineLocalDeviceExceptionSpeakerOpenFail(2), AliRtcEngineLocalDeviceExceptionCameraOpenFail(3);
        private final int value;
        AliRtcEngineLocalDeviceExceptionType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Where video frames are handed to the observer. */
    public enum AliRtcVideoObserPosition {
        AliRtcPositionPostCapture(1), AliRtcPositionPreRender(2);
        private final int value;
        AliRtcVideoObserPosition(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcLiveTranscodingState {
        AliRtcLiveTranscodingStateIdle(0), AliRtcLiveTranscodingStateRunning(1), AliRtcLiveTranscodingStateFailure(2);
        private final int value;
        AliRtcLiveTranscodingState(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliEngineLiveTranscodingErrorCode {
        AliEngineLiveTranscodingErrorCodeNone(0);
        private final int value;
        AliEngineLiveTranscodingErrorCode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
        public int mSpeechstate;
    }

    public static class AliRtcDataChannelMsg {
        public byte[] data;
    }

    public static class AliRtcRemoteAudioStats {
        public String userId;
    }

    public static class AliRtcRemoteVideoStats {
        public String userId;
    }

    public static class AliRtcExternalAudioStreamConfig {
        public int sampleRate;
        public int channels;
    }

    public static class AliRtcRawDataFrame {
        public byte[] data;
        public AliRtcVideoFormat format;
        public int width;
        public int height;

        public AliRtcRawDataFrame(byte[] data, AliRtcVideoFormat format, int width, int height) {
            this.data = data;
            this.format = format;
            this.width = width;
            this.height = height;
        }
    }

    public static class AliEngineCameraCapturerConfiguration {
        public AliRtcCaptureOutputPreference preference;
        public AliRtcCameraDirection cameraDirection;
    }

    public static class AliRtcRecordAudioConfig {
        public boolean externalPcmCaptureRecording;
        public boolean externalPcmRenderRecording;
        /** Hz. */
        public int sampleRate;
        public AliRtcAudioQuality quality;
    }

    public static class AliRtcRecordVideoConfig {
        public AliRtcVideoQuality quality;
        public AliRtcRecordVideoEncodeMode encodeMode;
    }

    /** PCM samples and their layout. */
    public static class AliRtcAudioFrame {
        public byte[] data;
        public int numSamples;
        public int numChannels;
        public int samplesPerSec;
    }

    public static class AliRtcVideoSample {
        public byte[] data;
        public int width;
        public int height;
        public long timeStamp;
    }

    public static class AliRtcAudioFileInfo {}
    public static class AliRtcStats {}
    public static class AliRtcLocalAudioStats {}
    public static class AliRtcLocalVideoStats {}
    public static class AlirtcNetworkQualityProbeResult {}

    public static class AliRtcAudioVolumeObserver {
        public void onAudioVolume(java.util.List<AliRtcAudioVolume> volumes, int totalVolume) {}

        public void onActiveSpeaker(String uid) {}
    }

    /** Its answers are the defaults: no frames asked for, taken after capture, as I420. */
    public static class AliRtcVideoObserver {
        public boolean onGetIfUserFetchObserverData() { return false; }
        public int onGetObservedFramePosition() { return AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue(); }
        public boolean onGetObserverDataMirrorApplied() { return false; }
        public boolean onGetSmoothRenderingEnabled() { return false; }
        public int onGetVideoAlignment() { return 0; }
        public AliRtcVideoFormat onGetVideoFormatPreference() { return AliRtcVideoFormat.AliRtcVideoFormatI420; }
        public boolean onLocalVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample) { return false; }
        public boolean onPreEncodeVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample) { return false; }
        public boolean onRemoteVideoSample(String uid, AliRtcVideoSourceType sourceType, AliRtcVideoSample sample) { return false; }
    }

    public interface AliRtcAudioFrameObserver {
        boolean onCapturedAudioFrame(AliRtcAudioFrame frame);
        boolean onProcessCapturedAudioFrame(AliRtcAudioFrame frame);
        boolean onPublishAudioFrame(AliRtcAudioFrame frame);
        boolean onPlaybackAudioFrame(AliRtcAudioFrame frame);
        boolean onMixedAllAudioFrame(AliRtcAudioFrame frame);
        boolean onRemoteUserAudioFrame(String uid, AliRtcAudioFrame frame);
    }

    /** Error codes of its own, with getErrorDescription's text. */
    public static final int ERR_INVALID_URL = 0x1001, ERR_NOT_PUBLISHED = 0x1002;

    /**
     * A fixed text here, whereas the SDK returns its own version string.
     */
    public static String getSdkVersion() { return "stand-in"; }
    public static void setH5CompatibleMode(int mode) {}
    public static void enableUploadLog(boolean enable) {}

    public static String getErrorDescription(int error) {
        switch (error) {
            case 0: return "success";
            case ERR_INVALID_URL: return "invalid url";
            case ERR_NOT_PUBLISHED: return "url not published";
            default: return "error " + error;
        }
    }

    /** The engine as getInstance(context) gives it, told the extras JSON it is created with. */
    public static AliRtcEngine getInstance(Context context, String extras) {
        AliRtcEngine engine = getInstance(context);
        engine.extras = extras;
        return engine;
    }

    private String extras;
    private final org.json.JSONObject parameters = new org.json.JSONObject();
    private AliRtcAudioFrameObserver audioFrameObserver;
    private AliRtcAudioVolumeObserver audioVolumeObserver;
    private String rtsPublishUrl, recordPath;
    private AliRtcRawDataFrame externalImage;
    private final java.util.Map<String, AliRtcVideoTrack> subscribedVideo = new java.util.HashMap<>();
    private final java.util.Map<String, AliRtcAudioTrack> subscribedAudio = new java.util.HashMap<>();
    private final java.util.Map<String, String> subscribedChannels = new java.util.HashMap<>();
    private final java.util.Map<String, Boolean> remoteAudioMuted = new java.util.HashMap<>();
    private final java.util.Map<String, AliRtcVideoCanvas> remoteCanvases = new java.util.HashMap<>();
    private final java.util.Map<String, AliRtcLiveTranscodingParam> transcodingTasks = new java.util.HashMap<>();
    private int externalAudioStreams, playoutVolume = 100;

    public void setExtras(String extras) { this.extras = extras; }
    public String getExtras() { return extras; }

    /** Takes a JSON object and merges it into the parameters; anything else is refused with -1. */
    public int setParameter(String json) {
        try {
            merge(parameters, new org.json.JSONObject(json));
            return 0;
        } catch (org.json.JSONException | NullPointerException e) {
            return -1;
        }
    }

    private static void merge(org.json.JSONObject into, org.json.JSONObject from) throws org.json.JSONException {
        for (java.util.Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = from.get(key);
            org.json.JSONObject group = into.optJSONObject(key);
            if (group != null && value instanceof org.json.JSONObject) merge(group, (org.json.JSONObject) value);
            else into.put(key, value);
        }
    }

    /** A parameter by its dotted path ("group.name"), as text; "" when never set. */
    public String getParameter(String key) {
        Object value = parameters;
        for (String part : key.split("\\.")) {
            value = value instanceof org.json.JSONObject ? ((org.json.JSONObject) value).opt(part) : null;
        }
        return value == null ? "" : value.toString();
    }

    public void registerAudioFrameObserver(AliRtcAudioFrameObserver observer) { audioFrameObserver = observer; }
    /**
     * The observer is dropped, so no frames are ever handed to it, whereas the SDK calls it back
     * with captured and remote frames.
     */
    public void registerVideoSampleObserver(AliRtcVideoObserver observer) {}
    public void unRegisterVideoSampleObserver() {}
    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) { audioVolumeObserver = observer; }
    public void unRegisterAudioVolumeObserver() { audioVolumeObserver = null; }

    // The server's side, for a host that plays it: what the engine hands events and frames to.
    public AliRtcEngineEventListener getRtcEngineEventListener() { return eventListener; }
    public AliRtcEngineNotify getRtcEngineNotify() { return engineNotify; }
    public AliRtcAudioFrameObserver getAudioFrameObserver() { return audioFrameObserver; }

    public void enableStatsReport(boolean enable) {}
    public void enableEncryption(boolean enable) {}
    /**
     * Zoom and flash are ignored here, whereas the SDK applies them to the open camera.
     */
    public void setCameraZoom(float zoom) {}
    public void setCameraFlash(boolean on) {}
    public void setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration config) {}
    public int setPlayoutVolume(int volume) { playoutVolume = volume; return 0; }

    /** Each external audio stream gets the next id, from 1. */
    public int addExternalAudioStream(AliRtcExternalAudioStreamConfig config) { return ++externalAudioStreams; }

    /**
     * Ignored here, whereas the SDK switches the track to frames pushed by the app.
     */
    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcVideoTrack track, AliRtcRenderMode renderMode) {}

    public void setExternalImageData(AliRtcRawDataFrame frame, AliRtcVideoTrack track) { externalImage = frame; }

    /** The encoder's codec follows the extras it was created with. */
    public AliRtcVideoFormat getVideoCodecType(AliRtcVideoCodecKindType kind) {
        try {
            if (extras != null && new org.json.JSONObject(extras).optBoolean("h265Encode")) return AliRtcVideoFormat.AliRtcVideoFormatH265;
        } catch (org.json.JSONException e) {
            // extras that aren't JSON ask for nothing
        }
        return AliRtcVideoFormat.AliRtcVideoFormatH264;
    }

    /** No accompaniment is ever played here. */
    public long getAudioAccompanyCurrentPosition() { return 0; }
    public long getAudioAccompanyDuration() { return 0; }

    public android.view.SurfaceView createRenderSurfaceView(Context context) { return new android.view.SurfaceView(context); }

    public void setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track) { remoteCanvases.put(uid + "/" + track, canvas); }

    public void muteRemoteAudioPlaying(String uid, boolean mute) { remoteAudioMuted.put(uid, mute); }

    /** Taken only while in a channel. */
    public int refreshAuthInfo(AliRtcAuthInfo info) {
        return info == null || !inCall ? -1 : 0;
    }

    public void PublishStreamByRtsUrl(final String url) {
        final int code = url != null && url.startsWith("artc://") ? 0 : ERR_INVALID_URL;
        if (code == 0) rtsPublishUrl = url;
        answer(() -> { if (eventListener != null) eventListener.onPublishStreamByRtsUrlResult(url, code); });
    }

    public int StopPublishStreamByRtsUrl(final String url) {
        final int code = url != null && url.equals(rtsPublishUrl) ? 0 : ERR_NOT_PUBLISHED;
        if (code == 0) rtsPublishUrl = null;
        answer(() -> { if (eventListener != null) eventListener.onStopPublishStreamByRtsUrlResult(url, code); });
        return 0;
    }

    /** The answer names the stream by the user id it is pulled for. */
    public int SubscribeStreamByRtsUrl(String url, final String uid) {
        final int code = url != null && url.startsWith("artc://") ? 0 : ERR_INVALID_URL;
        answer(() -> { if (eventListener != null) eventListener.onSubscribeStreamByRtsUrlResult(uid, code); });
        return 0;
    }

    public int StopSubscribeStreamByRtsUserId(final String uid) {
        answer(() -> { if (eventListener != null) eventListener.onStopSubscribeStreamByRtsUrlResult(uid, 0); });
        return 0;
    }

    public int subscribeRemoteMediaStream(String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack) {
        return subscribe(channel, uid, videoTrack, audioTrack);
    }

    public int subscribeRemoteDestChannelStream(String channelId, String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack, boolean sub) {
        return subscribe(channelId, uid, videoTrack, audioTrack);
    }

    /**
     * Only while in a channel. Each stream newly asked for is answered NoSubscribe to Subscribed;
     * a stream no longer asked for is dropped without an answer.
     */
    private int subscribe(final String channelId, final String uid, AliRtcVideoTrack videoTrack, AliRtcAudioTrack audioTrack) {
        if (!inCall || uid == null) return -1;
        AliRtcVideoTrack video = videoTrack == null ? AliRtcVideoTrack.AliRtcVideoTrackNo : videoTrack;
        AliRtcAudioTrack audio = audioTrack == null ? AliRtcAudioTrack.AliRtcAudioTrackNo : audioTrack;
        AliRtcVideoTrack oldVideo = subscribedVideo.put(uid, video);
        AliRtcAudioTrack oldAudio = subscribedAudio.put(uid, audio);
        subscribedChannels.put(uid, channelId);
        final boolean camera = has(video, AliRtcVideoTrack.AliRtcVideoTrackCamera) && !has(oldVideo, AliRtcVideoTrack.AliRtcVideoTrackCamera);
        final boolean screen = has(video, AliRtcVideoTrack.AliRtcVideoTrackScreen) && !has(oldVideo, AliRtcVideoTrack.AliRtcVideoTrackScreen);
        final boolean sound = audio != AliRtcAudioTrack.AliRtcAudioTrackNo && (oldAudio == null || oldAudio == AliRtcAudioTrack.AliRtcAudioTrackNo);
        final AliRtcSubscribeState from = AliRtcSubscribeState.AliRtcStatsNoSubscribe, to = AliRtcSubscribeState.AliRtcStatsSubscribed;
        answer(() -> {
            if (eventListener == null) return;
            if (sound) eventListener.onAudioSubscribeStateChanged(uid, from, to, 0, channelId);
            if (camera) eventListener.onVideoSubscribeStateChanged(uid, from, to, 0, channelId);
            if (screen) eventListener.onScreenShareSubscribeStateChanged(uid, from, to, 0, channelId);
        });
        return 0;
    }

    private static boolean has(AliRtcVideoTrack tracks, AliRtcVideoTrack track) {
        return tracks == track || tracks == AliRtcVideoTrack.AliRtcVideoTrackBoth;
    }

    /** Only while in a channel; the task is answered with its Update status. */
    public int updatePublishLiveStreamWithTaskId(final String taskId, AliRtcLiveTranscodingParam param) {
        if (!inCall || taskId == null || param == null) return -1;
        transcodingTasks.put(taskId, param);
        answer(() -> { if (eventListener != null) eventListener.onPublishTaskStateChangedWithTaskId(taskId, AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate); });
        return 0;
    }

    /** Only while in a channel: a bitmap of the encoder's size (360x640 without one). */
    public int snapshotVideo(final String uid, final AliRtcVideoTrack track) {
        if (!inCall) return -1;
        final int width = encoderConfig != null && encoderConfig.dimensions != null ? encoderConfig.dimensions.width : 360;
        final int height = encoderConfig != null && encoderConfig.dimensions != null ? encoderConfig.dimensions.height : 640;
        answer(() -> {
            // A blank ARGB bitmap is returned, whereas the SDK returns the frame actually captured
            // for that user and track.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            if (eventListener != null) eventListener.onSnapshotComplete(uid, track, bitmap, true);
        });
        return 0;
    }

    /** Record events: 0 started, 1 stopped, 2 failed (a file that can't be written). */
    public int startRecord(AliRtcRecordType type, AliRtcRecordFormat format, final String path, AliRtcRecordAudioConfig audioConfig,
                           AliRtcRecordVideoConfig videoConfig, long maxSize, long maxDuration) {
        final boolean writable = path != null && new java.io.File(path).getAbsoluteFile().getParentFile().canWrite();
        recordPath = writable ? path : null;
        answer(() -> { if (engineNotify != null) engineNotify.onMediaRecordEvent(writable ? 0 : 2, path); });
        return writable ? 0 : -1;
    }

    public void stopRecord() {
        final String path = recordPath;
        if (path == null) return;
        recordPath = null;
        answer(() -> { if (engineNotify != null) engineNotify.onMediaRecordEvent(1, path); });
    }

    // What a host reads back of what it was told: the encoder, audio and playout settings, the
    // streams subscribed per user, the remote views bound, the remote audio muted, the transcoding
    // task, the volume observer it hands volumes to, and the external image it was given.
    public AliRtcVideoEncoderConfiguration getVideoEncoderConfiguration() { return encoderConfig; }
    public AliRtcAudioProfile getAudioProfile() { return audioProfile; }
    public AliRtcAudioScenario getAudioScenario() { return audioScenario; }
    public int getPlayoutVolume() { return playoutVolume; }
    public AliRtcVideoTrack getSubscribedVideoTrack(String uid) { return subscribedVideo.get(uid); }
    public AliRtcAudioTrack getSubscribedAudioTrack(String uid) { return subscribedAudio.get(uid); }
    /** The channel the user's streams were last subscribed through. */
    public String getSubscribedChannel(String uid) { return subscribedChannels.get(uid); }
    public AliRtcVideoCanvas getRemoteViewConfig(String uid, AliRtcVideoTrack track) { return remoteCanvases.get(uid + "/" + track); }
    public boolean isRemoteAudioMuted(String uid) { return Boolean.TRUE.equals(remoteAudioMuted.get(uid)); }
    public AliRtcLiveTranscodingParam getTranscodingParam(String taskId) { return transcodingTasks.get(taskId); }
    public AliRtcAudioVolumeObserver getAudioVolumeObserver() { return audioVolumeObserver; }
    public AliRtcRawDataFrame getExternalImageData() { return externalImage; }
}

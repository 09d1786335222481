// Stand-in for the RTC engine, com.alivc.rtc.AliRtcEngine (no registry serves it): a plain engine.
// It records what it is told and keeps the listeners it is given. It answers a join or a publish on
// the main looper with what a server would send: the join result and the connected status; for a
// publish made in the channel, the Published state and the first packet sent. Its state queries
// follow from the calls it got. One engine at a time: getInstance returns it until destroy().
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
    public enum AliRtcAudioProfile { AliRtcEngineHighQualityMode, AliRtcEngineBasicQualityMode }
    public enum AliRtcAudioScenario { AliRtcSceneDefaultMode, AliRtcSceneEducationMode, AliRtcSceneMusicMode }
    public enum AliRtcAudioTrack { AliRtcAudioTrackNo, AliRtcAudioTrackMic }
    public enum AliRtcVideoTrack { AliRtcVideoTrackNo, AliRtcVideoTrackCamera }
    public enum AliRtcPublishState { AliRtcStatsNoPublish, AliRtcStatsPublished }
    public enum AliRtcConnectionStatus { AliRtcConnectionStatusDisconnected, AliRtcConnectionStatusConnected }
    public enum AliRtcConnectionStatusChangeReason { AliRtcConnectionChangedJoinSuccess }
    public enum AliRtcMuteLocalAudioMode { AliRtcMuteAudioModeDefault, AliRtcMuteOnlyMicAudioMode }
    public enum AliRtcVideoPipelineMirrorMode { AliRtcVideoPipelineMirrorModeNoMirror, AliRtcVideoPipelineMirrorModeBothMirror }
    public enum AliRtcVideoEncoderOrientationMode { AliRtcVideoEncoderOrientationModeAdaptive }
    public enum AliRtcVideoEncoderMirrorMode { AliRtcVideoEncoderMirrorModeDisabled, AliRtcVideoEncoderMirrorModeEnabled }
    public enum AliRtcRenderMode { AliRtcRenderModeAuto, AliRtcRenderModeFill }
    /** OnlyFront shows the local view mirrored while the front camera is on. */
    public enum AliRtcRenderMirrorMode { AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllDisabled }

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
    }

    public static class AliRtcVideoCanvas {
        public View view;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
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
    private AliRTCSdkChannelProfile channelProfile;
    private AliRTCSdkClientRole clientRole;
    private AliRtcAudioProfile audioProfile;
    private AliRtcAudioScenario audioScenario;
    private AliRtcVideoEncoderConfiguration encoderConfig;
    private AliRtcVideoPipelineMirrorMode videoMirrorMode;
    private AliRtcVideoCanvas localCanvas;
    private int recordingVolume = 100;
    private boolean defaultSubscribeAudio = true, defaultSubscribeVideo = true, subscribeAudio = true, subscribeVideo = true;
    private boolean speakerphone, defaultRouteSpeakerphone;
    private boolean audioOnly, localVideo = true, videoCapture = true, previewing, cameraMuted, frontCamera = true;
    private boolean localAudio = true, audioCapture = true, audioFocus, audioCapturing, micMuted;
    private AliRtcMuteLocalAudioMode micMuteMode;
    private boolean publishAudio, publishVideo;

    // The channel: each join opens a session; leaving ends it.
    private int session;
    private String channel, userId;
    private boolean inCall, audioPublished, videoPublished;
    private AliRtcConnectionStatus status = AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected;

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) { eventListener = listener; }
    public void setRtcEngineNotify(AliRtcEngineNotify notify) { engineNotify = notify; }

    public void setChannelProfile(AliRTCSdkChannelProfile profile) { channelProfile = profile; }
    public void setClientRole(AliRTCSdkClientRole role) { clientRole = role; }
    public int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario) { audioProfile = profile; audioScenario = scenario; return 0; }
    public void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration config) { encoderConfig = config; }
    public int setVideoMirrorMode(AliRtcVideoPipelineMirrorMode mode) { videoMirrorMode = mode; return 0; }
    public int setRecordingVolume(int volume) { recordingVolume = volume; return 0; }
    public void setDefaultSubscribeAllRemoteAudioStreams(boolean sub) { defaultSubscribeAudio = sub; }
    public void setDefaultSubscribeAllRemoteVideoStreams(boolean sub) { defaultSubscribeVideo = sub; }
    public int subscribeAllRemoteAudioStreams(boolean sub) { subscribeAudio = sub; return 0; }
    public int subscribeAllRemoteVideoStreams(boolean sub) { subscribeVideo = sub; return 0; }
    public int setDefaultAudioRoutetoSpeakerphone(boolean on) { defaultRouteSpeakerphone = on; return 0; }
    public void enableSpeakerphone(boolean on) { speakerphone = on; }

    public int setAudioOnlyMode(boolean on) { audioOnly = on; return 0; }
    public int enableLocalVideo(boolean on) { localVideo = on; return 0; }
    public int enableVideoCapture(boolean on) { videoCapture = on; return 0; }
    public int enableLocalAudio(boolean on) { localAudio = on; return 0; }
    public int enableAudioCapture(boolean on) { audioCapture = on; return 0; }
    public int requestAudioFocus() { audioFocus = true; return 0; }
    public int startAudioCapture() { audioCapturing = true; return 0; }
    public int stopAudioCapture() { audioCapturing = false; return 0; }
    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) { micMuted = mute; micMuteMode = mode; return 0; }
    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) { cameraMuted = mute; return 0; }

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

    public int joinChannel(String token, String channelId, String userId, String userName) {
        return join(channelId, userId);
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
}

/*
 * Callback surface the proxy calls for every listener added with addPushListener, one method per
 * event. Most arguments arrive already in the live SDK's own enums, while statistics, last-mile
 * results and failure reasons are passed as the engine's raw types. Calls for one push come in the
 * order the engine's notifies arrive, and the remote-user methods follow the room's online,
 * offline and track reports.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.rtc.AliRtcEngine;

/**
 * What the pusher hears from RtcEngineProxy: the local push, the room, the network, the BGM and the
 * local record.
 */
public interface PushListener {
    void onSystemError(AlivcLivePushError error);

    void onDualAudioFramePushState(boolean published);

    void onAudioPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);

    void onVideoPublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);

    void onScreenSharePublishStateChanged(AlivcLivePublishState oldState, AlivcLivePublishState newState);

    void onConnectionStatusChange(AlivcLiveConnectionStatus status, AlivcLiveConnectionStatusChangeReason reason);

    void onRtcConnectionStatusFailed(AliRtcEngine.AliRtcConnectionStatusChangeReason reason);

    void onReconnectStart();

    void onReconnectSuccess();

    void onPushStarted();

    void onPushStopped();

    /**
     * Also sent when a push image replaces the camera; removePushImage pairs it with
     * onPushResumed.
     */
    void onPushPaused();

    void onPushResumed();

    void onNetworkQualityChange(AlivcLiveNetworkQuality upQuality, AlivcLiveNetworkQuality downQuality);

    void onNetworkPoor();

    void onConnectRecovery();

    void onLastMileDetectResultWithQuality(AliRtcEngine.AliRtcNetworkQuality quality);

    void onLastMileDetectResultWithBandWidth(int code, AliRtcEngine.AlirtcNetworkQualityProbeResult result);

    void onConnectFail(int code, String msg);

    void onError(int code, String msg);

    void onLowPerformance();

    void onLiveMixTranscodingStateChanged(String taskId, int state, int errorCode);

    /**
     * Called once for each successful setLiveMixTranscoding, for single and mixed layouts alike;
     * msg is null on success.
     */
    void onUpdateLiveMixTranscodingConfig(boolean success, String msg);

    void onPushStatistics(AliRtcEngine.AliRtcStats stats, AliRtcEngine.AliRtcLocalAudioStats audioStats, AliRtcEngine.AliRtcLocalVideoStats videoStats);

    /**
     * BGM calls follow the accompany state: Started, Paused, Resumed, Stopped, Ended and Failed
     * give Started, Paused, Resumed, Stopped, Completed and OpenFailed.
     */
    void onBGMStarted();

    void onBGMStopped();

    void onBGMPaused();

    void onBGMResumed();

    void onBGMCompleted();

    void onBGMOpenFailed();

    /**
     * Reports begin after a start and arrive without a main-looper flush; with no file loaded they
     * read (0, 0).
     */
    void onBGMProgress(long progress, long duration);

    void onAuthInfoExpired();

    void onAuthInfoWillExpire();

    void onBye(int code);

    void onFirstAudioPacketSent(int elapsed);

    void onFirstVideoPacketSent(int elapsed);

    void onPreviewStarted();

    void onFirstFramePreviewed();

    /**
     * path is the record config's storagePath, the same for STARTED and STOPPED.
     */
    void onLocalRecordEvent(AlivcLiveRecordMediaEvent event, String path);

    /**
     * entered is true on the engine's online notify and false on its offline notify.
     */
    void onRemoteUserEnterRoom(String userId, boolean entered);

    void onRemoteUserAudioStreamState(String userId, boolean available);

    /**
     * streamType names the stream that changed, e.g. a screen track dropping to none gives
     * STREAM_SCREEN, false.
     */
    void onRemoteUserVideoStreamState(String userId, AlivcLivePlayVideoStreamType streamType, boolean available);

    /**
     * Fed from the volume entry whose user id is "0"; other entries go to the matching PlayInfo.
     */
    void onMicrophoneVolumeUpdate(int volume);
}

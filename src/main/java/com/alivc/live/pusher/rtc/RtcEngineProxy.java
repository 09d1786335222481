/*
 * Wraps one RTC engine instance for interactive live pushing. It builds the engine from a push
 * config, then either joins an RTC channel or publishes to an RTS URL. It subscribes remote users'
 * camera and screen streams and turns the engine's callbacks into PushListener and
 * PlayInfoListener events. Callers run setupEngineWithConfig first, then startPush; the join or
 * publish result callback sets channelJoined or rtsPublished, and isPushing reads these to gate
 * subscriptions, mix transcoding and snapshots. Remote playback lives in remotePlayInfos, one
 * entry per user and video stream type, with a user's camera and screen entries treated as peers
 * that share one subscription request. remoteUsers caches online users and their track and mute
 * state from engine callbacks.
 */
package com.alivc.live.pusher.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveAudioCodecType;
import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveMode;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.annotations.AlivcLiveRecordMediaEvent;
import com.alivc.live.biz.utils.ListenerGroup;
import com.alivc.live.biz.utils.ThreadUtils;
import com.alivc.live.player.AlivcLivePlayConfig;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.player.rtc.PlayInfo;
import com.alivc.live.player.rtc.PlayInfoListener;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcEncodeModeEnum;
import com.alivc.live.pusher.AlivcEncodeType;
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLiveMixStream;
import com.alivc.live.pusher.AlivcLiveMixStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushAudioFrameListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushMonitorLevel;
import com.alivc.live.pusher.AlivcLivePushVideoConfig;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.pusher.AlivcSnapshotListener;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkChannelProfile;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyStateCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioFileInfo;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioProfile;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioRouteType;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioScenario;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioVolume;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcDataChannelMsg;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceExceptionType;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceType;
import com.alivc.rtc.AliRtcEngine.AliRtcExternalAudioStreamConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingTaskProfile;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRenderMirrorMode;
import com.alivc.rtc.AliRtcEngine.AliRtcRotationMode;
import com.alivc.rtc.AliRtcEngine.AliRtcStats;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcUserOfflineReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncoderConfiguration;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoObserPosition;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoStreamType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcLiveTranscodingEncodeParam;
import com.alivc.rtc.AliRtcLiveTranscodingMixParam;
import com.alivc.rtc.AliRtcLiveTranscodingParam;
import com.alivc.rtc.AliRtcLiveTranscodingSingleParam;
import com.alivc.rtc.TranscodingImage;
import com.alivc.rtc.TranscodingUser;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

/**
 * Reached only through getInstance, so every caller shares one engine, one set of session fields
 * and one set of listener groups. The public methods and the engine callback sinks below read and
 * write the same fields; only destroyEngine takes engineLock.
 */
public class RtcEngineProxy {

    /**
     * Live push configurations
     */
    private AlivcLivePushConfig pushConfig = null;

    /**
     * RTC video encoder configurations
     */
    private AliRtcVideoEncoderConfiguration encoderConfig = null;

    /**
     * Context from the live pusher
     */
    private Context context = null;

    /**
     * Aliyun RTC app id
     */
    private String appId = null;

    /**
     * Aliyun RTC channel id
     */
    private String channelId = null;

    /**
     * Aliyun RTC user id
     */
    private String userId = null;

    /**
     * Live push URL
     */
    private String pushUrl = null;

    /**
     * The flag of live streaming
     */
    private boolean pushing = false;

    /**
     * The flag of channel joined
     */
    private boolean channelJoined = false;

    /**
     * Set by startPushWithRtsUrl before the RTS publish starts. destroyIfNeeded keeps the engine
     * alive while it is true, and only a destroyIfNeeded(true) call clears it again; stopPush and
     * destroy leave it as is.
     */
    private boolean rtsPushActive = false;

    /**
     * True only after onPublishStreamByRtsUrlResult reported error 0. It is cleared by the
     * stop-publish result callback and by stopPush. In RTS mode isPushing returns this flag
     * instead of checking the channel join.
     */
    private boolean rtsPublished = false;

    /**
     * Latch so that onReconnectStart fires once per reconnect episode and onReconnectSuccess fires
     * only when a reconnect was announced before. startPush, stopPush and destroy reset it to
     * false.
     */
    private boolean reconnecting = false;

    /**
     * Latch for the uplink quality alert: set on the first poor report, cleared on the first good
     * one, so that onNetworkPoor and onConnectRecovery alternate instead of repeating on every
     * quality report.
     */
    private boolean networkPoor = false;

    /**
     * Last value handed to enableLocalVideo, stored even when the engine call failed.
     * onJoinChannelResult applies it again after joining, so a camera switched off before the join
     * (for example by addPushImage) stays off once in the channel.
     */
    private boolean localVideoEnabled = true;

    /**
     * Holds -1 while no external audio stream is registered. initEngine stores the id the engine
     * returns when the main stream is injected externally, setExternalAudioStreamId can overwrite
     * it, and destroy puts it back to -1.
     */
    private int externalAudioStreamId = -1;

    /**
     * Receivers of every local-session event. Engine callbacks and the BGM poller fan out through
     * dispatch; destroy clears the group, so callers must register again after a new setup.
     */
    private final ListenerGroup<PushListener> pushListeners = new ListenerGroup<>();

    /**
     * Consulted by audioFrameObserver for each local audio hook; their boolean answers go through
     * ListenerGroup.collect, with false as the fallback value handed to collect.
     */
    private final ListenerGroup<AlivcLivePushAudioFrameListener> audioFrameListeners = new ListenerGroup<>();

    /**
     * Private so that the instance built by InstanceHolder is the only one that can exist.
     */
    private RtcEngineProxy() {

    }

    /**
     * Initialization-on-demand holder: the JVM loads this nested class, and so builds INSTANCE, on
     * the first getInstance call, and class initialization runs only once.
     */
    private static class InstanceHolder {
        private static final RtcEngineProxy INSTANCE = new RtcEngineProxy();
    }

    /**
     * Returns the same proxy on every call; its state persists across push sessions until destroy
     * resets it.
     */
    public static RtcEngineProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Below are APIs related to Alivc RTC engine

    private AliRtcEngine rtcEngine = null;

    /**
     * Online remote user list
     */
    private final CopyOnWriteArrayList<RemoteUserInfo> remoteUsers = new CopyOnWriteArrayList<>();

    /**
     * Remote player info list
     */
    private final CopyOnWriteArrayList<PlayInfo> remotePlayInfos = new CopyOnWriteArrayList<>();

    /**
     * Snapshot listeners
     */
    private final HashMap<String, AlivcSnapshotListener> snapshotListeners = new HashMap<>(4);

    /**
     * Fair lock taken only in destroyEngine, so two teardown calls run one after another; the
     * second sees rtcEngine already null and skips the engine calls.
     */
    private final ReentrantLock engineLock = new ReentrantLock(true);
    /**
     * Non-null only while background music progress is being polled; startBgmProgressTimer creates
     * it and stopBgmProgressTimer shuts it down and nulls it.
     */
    private ScheduledExecutorService bgmProgressExecutor = null;

    /**
     * Latest local audio and video stats, cached from onRtcLocalAudioStats and
     * onRtcLocalVideoStats so that onAliRtcStats can send them together with the engine stats.
     * Both are null before the first local report and after destroy.
     */
    private AliRtcLocalAudioStats localAudioStats = null;
    private AliRtcLocalVideoStats localVideoStats = null;

    /**
     * First engine callback sink, registered by initEngine and detached by destroyEngine. Most
     * handlers log, convert engine enums through EngineConverter, and dispatch either to
     * pushListeners or to the PlayInfo found for the remote user id.
     */
    private final AliRtcEngineEventListener engineEventListener = new AliRtcEngineEventListener() {

        @Override
        public void OnLocalDeviceException(AliRtcEngineLocalDeviceType deviceType, AliRtcEngineLocalDeviceExceptionType exceptionType, String msg) {
            super.OnLocalDeviceException(deviceType, exceptionType, msg);
            // Device failures are reported through onSystemError, not onError, after the exception
            // type and message are turned into one AlivcLivePushError.
            AlivcLog.e("AlivcRTCEngineProxy", "OnLocalDeviceException: [" + deviceType + "][" + exceptionType + "] " + msg);

            final AlivcLivePushError error = EngineConverter.toLivePushError(exceptionType, msg);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onSystemError(error);
                }
            });
        }

        /**
         * Audio publish state changed callback
         *
         * @param audioTrack         The audio track type
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState Time elapsed since last state
         * @param channel Channel name
         */
        @Override
        public void onAudioPublishStateChanged(final AliRtcAudioTrack audioTrack, AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {
            super.onAudioPublishStateChanged(audioTrack, oldState, newState, elapseSinceLastState, channel);
            AlivcLog.i("AlivcRTCEngineProxy", "onAudioPublishStateChanged: [" + channel + "][" + audioTrack + "][" + oldState + "->" + newState + "]");
            // Only the AliRtcAudioTrackDual track feeds onDualAudioFramePushState; publish changes
            // of any other track reported through this overload are only logged.
            if (audioTrack == AliRtcAudioTrack.AliRtcAudioTrackDual) {
                // Only edges are reported: entering the published state sends true, leaving it
                // sends false, and a change between two non-published states sends nothing. For
                // example Publishing to Published sends true once, and Published to Idle sends
                // false.
                if (oldState != AliRtcPublishState.AliRtcStatsPublished && newState == AliRtcPublishState.AliRtcStatsPublished) {
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onDualAudioFramePushState(true);
                        }
                    });
                } else if (oldState == AliRtcPublishState.AliRtcStatsPublished && newState != AliRtcPublishState.AliRtcStatsPublished) {
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onDualAudioFramePushState(false);
                        }
                    });
                }
            }
        }

        /**
         * Audio pusher state changed callback
         *
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState The time elapse since last state
         * @param channel Channel name
         */
        @Override
        public void onAudioPublishStateChanged(AliRtcPublishState oldState, final AliRtcPublishState newState, int elapseSinceLastState, String channel) {
            super.onAudioPublishStateChanged(oldState, newState, elapseSinceLastState, channel);
            AlivcLog.i("AlivcRTCEngineProxy", "onAudioPublishStateChanged: [" + channel + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channel + "]");

            // Both states are converted to the pusher's publish-state enum before dispatch, so
            // push listeners never receive engine types from this callback.
            final AlivcLivePublishState oldLiveState = EngineConverter.toLivePublishState(oldState);
            final AlivcLivePublishState newLiveState = EngineConverter.toLivePublishState(newState);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onAudioPublishStateChanged(oldLiveState, newLiveState);
                }
            });
        }

        /**
         * Callback for changing audio subscription status
         *
         * @param uid            subscription stream
         * @param oldState       Before State
         * @param newState       State After Change
         * @param elapseSinceLastState Time elapsed since last state
         * @param channelId channel id
         */
        @Override
        public void onAudioSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channelId) {
            super.onAudioSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channelId);
            // A null stream type means the first PlayInfo of that user in list order gets the
            // audio state, whether it is the camera or the screen entry.
            PlayInfo playInfo = findPlayInfo(uid, null);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onAudioSubscribeState(oldState, newState, elapseSinceLastState);
                    }
                });
            } else {
                // No PlayInfo means no one requested this user, so the playing flag is not
                // touched.
                return;
            }

            // A change into Subscribed marks the entry as playing. notifyRemotePlayState ignores
            // entries already marked, so repeated Subscribed events do not send onPlayStarted
            // again.
            if (oldState != AliRtcSubscribeState.AliRtcStatsSubscribed && newState == AliRtcSubscribeState.AliRtcStatsSubscribed) {
                notifyRemotePlayState(playInfo, true);
            }
        }

        /**
         * Connection lost notification.
         */
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            AlivcLog.e("AlivcRTCEngineProxy", "onConnectionLost");
        }

        /**
         * Reconnection recovery notification
         */
        @Override
        public void onConnectionRecovery() {
            super.onConnectionRecovery();
            AlivcLog.w("AlivcRTCEngineProxy", "onConnectionRecovery");
        }

        /**
         * Connection state callback
         */
        @Override
        public void onConnectionStatusChange(AliRtcConnectionStatus status, final AliRtcConnectionStatusChangeReason reason) {
            super.onConnectionStatusChange(status, reason);

            AlivcLog.w("AlivcRTCEngineProxy", "onConnectionStatusChange: [" + status + "] " + reason);

            // Both values are converted before dispatch; the generic status event reaches every
            // listener first, and the branches below add derived events after it.
            final AlivcLiveConnectionStatus connectionStatus = EngineConverter.toLiveConnectionStatus(status);
            final AlivcLiveConnectionStatusChangeReason connectionReason = EngineConverter.toLiveConnectionReason(reason);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onConnectionStatusChange(connectionStatus, connectionReason);
                }
            });

            // extra handling
            if (status == AliRtcConnectionStatus.AliRtcConnectionStatusFailed) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        // Failed status also hands the raw engine reason to
                        // onRtcConnectionStatusFailed, besides the converted reason already sent
                        // above.
                        listener.onRtcConnectionStatusFailed(reason);
                    }
                });
            } else if (status == AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting) {
                // The latch keeps several Reconnecting reports in a row from sending
                // onReconnectStart more than once.
                if (!reconnecting) {
                    reconnecting = true;
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onReconnectStart();
                        }
                    });
                }
            } else if (status == AliRtcConnectionStatus.AliRtcConnectionStatusConnected) {
                // Connected sends onReconnectSuccess only after a Reconnecting was seen; the first
                // connection of a session leaves the latch false and sends nothing extra.
                if (reconnecting) {
                    reconnecting = false;
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onReconnectSuccess();
                        }
                    });
                }
            }
        }

        /**
         * Dual stream publish state changed callback.
         */
        @Override
        public void onDualStreamPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {
            super.onDualStreamPublishStateChanged(oldState, newState, elapseSinceLastState, channel);
        }

        /**
         * Enter the room callback.
         */
        @Override
        public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
            super.onJoinChannelResult(result, channel, userId, elapsed);
            AlivcLog.i("AlivcRTCEngineProxy", "onJoinChannelResult: [" + result + "][" + channel + ", " + userId + "]");
            // A nonzero result is a failed join: channelJoined stays false, nothing is published
            // and no onPushStarted is sent.
            if (result != 0) {
                return;
            }
            // The engine is null when destroy ran before this callback arrived, so nothing below
            // may touch rtcEngine.
            if (!isEngineReady()) {
                return;
            }
            // Set before publishing and before the pending subscriptions below, because
            // subscribeCoStreamingUser goes through isPushing, which needs channelJoined as well
            // as rtcEngine.isInCall.
            channelJoined = true;

            // pushConfig is null after destroy; the session is then treated as audio plus video.
            boolean audioOnly = pushConfig != null && pushConfig.isAudioOnly();

            // Applies the remembered camera state again, forced off in audio-only mode. For
            // example after addPushImage stored false, video stays disabled after the join.
            enableLocalVideo(localVideoEnabled && !audioOnly);

            // Publish failures for audio or video are only logged; onPushStarted below is sent
            // whatever these return codes were.
            int ret = rtcEngine.publishLocalAudioStream(true);
            if (ret != 0) {
                AlivcLog.e("AlivcRTCEngineProxy", "publish local audio stream to rtc room failed, ret: " + ret);
            }

            ret = rtcEngine.publishLocalVideoStream(!audioOnly);
            if (ret != 0) {
                AlivcLog.e("AlivcRTCEngineProxy", "publish local video stream to rtc room failed, ret: " + ret);
            }

            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onPushStarted();
                }
            });

            // Entries marked awaitingPush by subscribeCoStreamingUser before the join are
            // subscribed now. The loop walks a snapshot of the CopyOnWriteArrayList, so entries
            // added during the loop are not visited here.
            for (PlayInfo info : remotePlayInfos) {
                if (info == null) {
                    continue;
                }
                if (info.isAwaitingPush()) {
                    subscribeRemoteStream(info);
                }
            }
        }

        /**
         * Leave the room callback.
         */
        @Override
        public void onLeaveChannelResult(int result, AliRtcStats stats) {
            super.onLeaveChannelResult(result, stats);
            AlivcLog.i("AlivcRTCEngineProxy", "onLeaveChannelResult: [" + result + "]");
            // Only a successful leave clears channelJoined and sends onPushStopped; a failed leave
            // changes no state.
            if (result != 0) {
                return;
            }
            channelJoined = false;
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onPushStopped();
                }
            });
        }

        /**
         * The current network status changes.
         *
         * @param uid         Remote user id. If it is empty, the current network state is its own network.
         * @param upQuality   Uplink network quality.
         * @param downQuality Downlink network quality.
         */
        @Override
        public void onNetworkQualityChanged(final String uid, AliRtcNetworkQuality upQuality, AliRtcNetworkQuality downQuality) {
            super.onNetworkQualityChanged(uid, upQuality, downQuality);

            // An empty uid or our own userId means the report is about the local link; any other
            // id is routed to that remote user's PlayInfo.
            boolean onSelf = TextUtils.isEmpty(uid) || TextUtils.equals(userId, uid);
            final AlivcLiveNetworkQuality upNetworkQuality = EngineConverter.toLiveNetworkQuality(upQuality);
            final AlivcLiveNetworkQuality downNetworkQuality = EngineConverter.toLiveNetworkQuality(downQuality);
            if (onSelf) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onNetworkQualityChange(upNetworkQuality, downNetworkQuality);
                    }
                });

                // alert network quality
                if (upQuality == AliRtcNetworkQuality.AliRtcNetworkPoor
                        || upQuality == AliRtcNetworkQuality.AliRtcNetworkBad
                        || upQuality == AliRtcNetworkQuality.AliRtcNetworkVeryBad) {
                    // networkPoor latches the alert: onNetworkPoor fires on the first Poor, Bad or
                    // VeryBad uplink report and not again until a Good or Excellent report clears
                    // it. Audio-only sessions set the latch but skip the alert, though they still
                    // get onConnectRecovery when it clears.
                    if (!networkPoor) {
                        networkPoor = true;
                        if (pushConfig != null && !pushConfig.isAudioOnly()) {
                            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                                @Override
                                public void accept(PushListener listener) {
                                    listener.onNetworkPoor();
                                }
                            });
                        }
                    }
                } else if (upQuality == AliRtcNetworkQuality.AliRtcNetworkExcellent
                        || upQuality == AliRtcNetworkQuality.AliRtcNetworkGood) {
                    // Only Excellent or Good ends a poor phase; any other quality value neither
                    // sets nor clears the latch. For example Poor, then Unknown, then Good gives
                    // one onNetworkPoor and one onConnectRecovery.
                    if (networkPoor) {
                        networkPoor = false;
                        pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                            @Override
                            public void accept(PushListener listener) {
                                listener.onConnectRecovery();
                            }
                        });
                    }
                }
            } else {
                // Remote quality goes to the first PlayInfo of that uid, whatever its stream type.
                PlayInfo playInfo = findPlayInfo(uid, null);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onNetworkQualityChange(upNetworkQuality, downNetworkQuality);
                        }
                    });
                }
            }
        }

        /**
         * Network probe test callback
         */
        @Override
        public void onNetworkQualityProbeTest(final AliRtcNetworkQuality quality) {
            super.onNetworkQualityProbeTest(quality);

            AlivcLog.i("AlivcRTCEngineProxy", "onNetworkQualityProbeTest: [" + quality + "]");
            // The probe quality is passed on as the engine enum, without conversion.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onLastMileDetectResultWithQuality(quality);
                }
            });
        }

        @Override
        public void onNetworkQualityProbeTestResult(final int code, final AliRtcEngine.AlirtcNetworkQualityProbeResult result) {
            super.onNetworkQualityProbeTestResult(code, result);

            AlivcLog.i("AlivcRTCEngineProxy", "onNetworkQualityProbeTestResult: [" + code + "][" + result + "]");
            // The probe result code and engine result object go to listeners unchanged.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onLastMileDetectResultWithBandWidth(code, result);
                }
            });
        }

        /**
         * Error callback
         *
         * @param error Error code
         * @param msg   A description of the error
         */
        @Override
        public void onOccurError(final int error, final String msg) {
            super.onOccurError(error, msg);

            // Logs the code both in hexadecimal and in decimal, followed by the engine message.
            AlivcLog.e("AlivcRTCEngineProxy", "onOccurError: [0x0" + Integer.toHexString(error) + "][" + error + "][" + msg + "]");

            // for subscribe failures the message carries the remote user id
            if (error == 33620485) {
                // This code is reported as a connect failure. An empty engine message is replaced
                // by a fixed text, so listeners always receive a non-empty description.
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        String message = TextUtils.isEmpty(msg) ? "channel is invalid" : msg;
                        listener.onConnectFail(error, message);
                    }
                });
            } else if (error == android.R.attr.fontProviderQuery) {
                // For the three subscribe-failure codes the message is looked up as a remote user
                // id. The audio case accepts any stream type of that user; the video and
                // screen-share cases accept only the entry of that stream type. No matching entry
                // means the error is dropped.
                PlayInfo playInfo = findPlayInfo(msg, null);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onError(error, "subscribe audio stream failed");
                        }
                    });
                }
            } else if (error == android.R.attr.primaryContentAlpha) {
                PlayInfo playInfo = findPlayInfo(msg, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onError(error, "subscribe video stream failed");
                        }
                    });
                }
            } else if (error == android.R.attr.requiredFeature) {
                PlayInfo playInfo = findPlayInfo(msg, AlivcLivePlayVideoStreamType.STREAM_SCREEN);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onError(error, "subscribe screen share stream failed");
                        }
                    });
                }
            } else {
                // Every other code becomes a push-level onError with the engine message unchanged.
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onError(error, msg);
                    }
                });
            }
        }

        /**
         * @param warn Warning code
         * @param msg  Description
         */
        @Override
        public void onOccurWarning(int warn, String msg) {
            // Warnings go no further than the base implementation; they are neither logged nor
            // forwarded.
            super.onOccurWarning(warn, msg);
        }

        /**
         * Performance alert callback
         */
        @Override
        public void onPerformanceLow() {
            super.onPerformanceLow();

            AlivcLog.w("AlivcRTCEngineProxy", "onPerformanceLow");
            // Low performance reaches listeners, while the recovery callback below is only logged,
            // so listeners receive no matching recovery event.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onLowPerformance();
                }
            });
        }

        /**
         * Performance alarm recovery callback
         */
        @Override
        public void onPermormanceRecovery() {
            super.onPermormanceRecovery();
            AlivcLog.w("AlivcRTCEngineProxy", "onPerformanceRecovery");
        }

        /**
         * The live stream push status changes
         */
        @Override
        public void onPublishLiveStreamStateChanged(String s, AliRtcLiveTranscodingState state, AliEngineLiveTranscodingErrorCode errorCode) {
            super.onPublishLiveStreamStateChanged(s, state, errorCode);
        }

        /**
         * There is a publishing task ID passed back
         */
        @Override
        public void onPublishLiveStreamStateChangedWithTaskId(String taskId, final AliRtcLiveTranscodingState state, final AliEngineLiveTranscodingErrorCode errorCode) {
            super.onPublishLiveStreamStateChangedWithTaskId(taskId, state, errorCode);

            // The task id built from the session identity is only logged here; the state is
            // forwarded for any task id, including ones this session did not start.
            String establishTaskId = EngineConverter.buildTaskId(appId, channelId, userId, pushConfig != null && pushConfig.isAudioOnly());
            AlivcLog.i("AlivcRTCEngineProxy", "onPublishLiveStreamStateChangedWithTaskId: [" + state + "][" + errorCode + "][" + taskId + ", " + establishTaskId + "]");
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    // Listeners get the raw int values of state and error code, not the engine
                    // enums.
                    listener.onLiveMixTranscodingStateChanged(taskId, state.getValue(), errorCode.getValue());
                }
            });
        }

        /**
         * Start a highly real-time RTS online push stream.
         *
         * @param errorUrl PublishStreamByRtsUrl pass the parameters
         * @param error    error code, 0 on success
         */
        @Override
        public void onPublishStreamByRtsUrlResult(String errorUrl, final int error) {
            super.onPublishStreamByRtsUrlResult(errorUrl, error);

            AlivcLog.i("AlivcRTCEngineProxy", "onPublishStreamByRtsUrlResult: [" + error + "] " + errorUrl);
            // rtsPublished is stored before dispatch because isPushing reports it in RTS mode. A
            // nonzero error clears it and becomes onConnectFail with the engine's description of
            // that code.
            rtsPublished = error == 0;
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    if (rtsPublished) {
                        listener.onPushStarted();
                    } else {
                        listener.onConnectFail(error, AliRtcEngine.getErrorDescription(error));
                    }
                }
            });
        }

        /**
         * The selected transcoding task status changes callback
         */
        @Override
        public void onPublishTaskStateChanged(String taskId, AliRtcTrascodingPublishTaskStatus status) {
            super.onPublishTaskStateChanged(taskId, status);
        }

        /**
         * The selected transcoding task status changes callback.
         * The taskId has been passed back
         */
        @Override
        public void onPublishTaskStateChangedWithTaskId(String taskId, AliRtcTrascodingPublishTaskStatus status) {
            super.onPublishTaskStateChangedWithTaskId(taskId, status);

            // Unlike the live-stream state callback above, this one keeps only events whose task
            // id equals the id built from appId, channelId, userId and the audio-only flag, the
            // same id setLiveMixTranscoding uses.
            String establishTaskId = EngineConverter.buildTaskId(appId, channelId, userId, pushConfig != null && pushConfig.isAudioOnly());
            AlivcLog.i("AlivcRTCEngineProxy", "onPublishTaskStateChangedWithTaskId: [" + status + "][" + taskId + ", " + establishTaskId + "]");

            if (TextUtils.equals(taskId, establishTaskId)) {
                // Only the Update status produces onUpdateLiveMixTranscodingConfig(true, null);
                // every other status is only logged.
                if (status == AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate) {
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onUpdateLiveMixTranscodingConfig(true, null);
                        }
                    });
                }
            }
        }

        /**
         * Screen share flow changes callback
         *
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState time from last state changed
         * @param channel            Channel name
         */
        @Override
        public void onScreenSharePublishStateChanged(AliRtcPublishState oldState, final AliRtcPublishState newState, int elapseSinceLastState, String channel) {
            super.onScreenSharePublishStateChanged(oldState, newState, elapseSinceLastState, channel);
            AlivcLog.i("AlivcRTCEngineProxy", "onScreenSharePublishStateChanged: [" + channel + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channel + "]");
            // Screen-share publish states are converted and forwarded the same way as the audio
            // and video publish states.
            final AlivcLivePublishState oldLiveState = EngineConverter.toLivePublishState(oldState);
            final AlivcLivePublishState newLiveState = EngineConverter.toLivePublishState(newState);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onScreenSharePublishStateChanged(oldLiveState, newLiveState);
                }
            });
        }

        /**
         * Change the callback to the screen share subscription state
         *
         * @param uid            subscription stream
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState time from last state changed
         * @param channel            Channel name
         */
        @Override
        public void onScreenShareSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
            super.onScreenShareSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);
            // Only the screen entry of that user receives screen-share subscribe events.
            PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_SCREEN);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onScreenShareSubscribeState(oldState, newState, elapseSinceLastState);
                    }
                });
            } else {
                return;
            }

            if (oldState != AliRtcSubscribeState.AliRtcStatsSubscribed && newState == AliRtcSubscribeState.AliRtcStatsSubscribed) {
                notifyRemotePlayState(playInfo, true);
            }
        }

        /**
         * Capture screen shots - callbacks.
         */
        @Override
        public void onSnapshotComplete(String uid, AliRtcVideoTrack videoTrack, Bitmap bitmap, boolean success) {
            super.onSnapshotComplete(uid, videoTrack, bitmap, success);
            AlivcLog.i("AlivcRTCEngineProxy", "onSnapshotComplete: [" + success + "][" + uid + "][" + videoTrack + "]");
            // A failed, empty or recycled capture leaves the listener registered; it stays in
            // snapshotListeners until a later successful snapshot for that uid, a new takeSnapshot
            // replacing it, or destroy.
            if (success && bitmap != null && !bitmap.isRecycled()) {
                AlivcSnapshotListener snapshotListener = snapshotListeners.get(uid);
                if (snapshotListener != null) {
                    // The listener is called once and then removed. The map holds one listener per
                    // uid, so a second takeSnapshot for the same user before completion replaces
                    // the first listener, and the first one is never called.
                    snapshotListener.onSnapshot(bitmap);
                    snapshotListeners.remove(uid);
                }
            }
        }

        /**
         * Stop with a RTS low-latency online push URL
         *
         * @param errorUrl Error address
         * @param error    Error code
         */
        @Override
        public void onStopPublishStreamByRtsUrlResult(String errorUrl, final int error) {
            super.onStopPublishStreamByRtsUrlResult(errorUrl, error);
            AlivcLog.i("AlivcRTCEngineProxy", "onStopPublishStreamByRtsUrlResult: [" + error + "]," + errorUrl);
            // Cleared whatever the error, so isPushing reports false in RTS mode after any stop
            // result.
            rtsPublished = false;
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    // Error 0 means the stop worked and becomes onPushStopped; other codes become
                    // onError with the engine's description.
                    if (error == 0) {
                        listener.onPushStopped();
                    } else {
                        listener.onError(error, AliRtcEngine.getErrorDescription(error));
                    }
                }
            });
        }

        /**
         * Stop subscribing to RTS low-latency live streaming
         *
         * @param errorUrl Error address
         * @param error    Error code
         */
        @Override
        public void onStopSubscribeStreamByRtsUrlResult(String errorUrl, int error) {
            super.onStopSubscribeStreamByRtsUrlResult(errorUrl, error);
            AlivcLog.i("AlivcRTCEngineProxy", "onStopSubscribeStreamByRtsUrlResult: [" + error + "][" + errorUrl + "]");
            // Only a successful stop changes play state; failures are just logged.
            if (error != 0) {
                return;
            }
            // errorUrl is compared against PlayInfo user ids. A miss passes null on, and
            // notifyRemotePlayState then only logs.
            PlayInfo playInfo = findPlayInfo(errorUrl, null);
            notifyRemotePlayState(playInfo, false);
        }

        /**
         * Subscribe to RTS low-latency streaming
         *
         * @param errorUrl Error address
         * @param error    Error code
         */
        @Override
        public void onSubscribeStreamByRtsUrlResult(String errorUrl, final int error) {
            super.onSubscribeStreamByRtsUrlResult(errorUrl, error);
            AlivcLog.i("AlivcRTCEngineProxy", "onSubscribeStreamByRtsUrlResult: [" + error + "][" + errorUrl + "]");
            PlayInfo playInfo = findPlayInfo(errorUrl, null);
            if (playInfo == null) {
                return;
            }
            // A failed RTS subscribe reports an error to that entry and leaves its playing flag as
            // it was.
            if (error != 0) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onError(error, "subscribe stream by rts url error");
                    }
                });
                return;
            }
            // Success marks the entry playing, which also replays the cached mute state if the
            // user is in remoteUsers.
            notifyRemotePlayState(playInfo, true);
        }

        /**
         * Make a subscription to the stream type change callback for the specified stream id
         *
         * @param uid            subscription stream
         * @param oldStreamType Before change stream type
         * @param newStreamType Change after stream type
         * @param elapseSinceLastState time from last state changed
         * @param channel Channel name
         */
        @Override
        public void onSubscribeStreamTypeChanged(String uid, AliRtcVideoStreamType oldStreamType, AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) {
            super.onSubscribeStreamTypeChanged(uid, oldStreamType, newStreamType, elapseSinceLastState, channel);
        }

        /**
         * The callback that the SDK is attempting to reconnect
         */
        @Override
        public void onTryToReconnect() {
            super.onTryToReconnect();
            AlivcLog.w("AlivcRTCEngineProxy", "onTryToReconnect");
        }

        /**
         * User role notice to the callback
         */
        @Override
        public void onUpdateRoleNotify(AliRTCSdkClientRole oldRole, AliRTCSdkClientRole newRole) {
            super.onUpdateRoleNotify(oldRole, newRole);
        }

        /**
         * Video push state changes callback
         *
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState time from last state changed
         * @param channel            channel
         */
        @Override
        public void onVideoPublishStateChanged(AliRtcPublishState oldState, final AliRtcPublishState newState, int elapseSinceLastState, String channel) {
            super.onVideoPublishStateChanged(oldState, newState, elapseSinceLastState, channel);
            // Video publish states are converted and forwarded like the audio publish state.
            AlivcLog.i("AlivcRTCEngineProxy", "onVideoPublishStateChanged: [" + channel + "][" + oldState + "->" + newState + "][" + elapseSinceLastState + "][" + channel + "]");
            final AlivcLivePublishState oldLiveState = EngineConverter.toLivePublishState(oldState);
            final AlivcLivePublishState newLiveState = EngineConverter.toLivePublishState(newState);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onVideoPublishStateChanged(oldLiveState, newLiveState);
                }
            });
        }

        /**
         * Change the callback for the video subscription state
         *
         * @param uid            subscription stream
         * @param oldState           The state before changed
         * @param newState           The state after changed
         * @param elapseSinceLastState time from last state changed
         * @param channel channel
         */
        @Override
        public void onVideoSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {
            super.onVideoSubscribeStateChanged(uid, oldState, newState, elapseSinceLastState, channel);
            // Only the camera entry of that user receives camera subscribe events.
            PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onVideoSubscribeState(oldState, newState, elapseSinceLastState);
                    }
                });
            } else {
                return;
            }

            if (oldState != AliRtcSubscribeState.AliRtcStatsSubscribed && newState == AliRtcSubscribeState.AliRtcStatsSubscribed) {
                notifyRemotePlayState(playInfo, true);
            }
        }
    };

    /**
     * Second engine callback sink, registered by initEngine next to engineEventListener. It
     * carries stats, accompaniment (BGM) state, first-frame, remote-user and mute events, and
     * updates the remoteUsers cache.
     */
    private final AliRtcEngineNotify engineNotify = new AliRtcEngineNotify() {
        @Override
        public void onAliRtcStats(final AliRtcStats engineStats) {
            super.onAliRtcStats(engineStats);

            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    // Engine stats go out together with the cached local stats, which can still be
                    // null before the first local report.
                    listener.onPushStatistics(engineStats, localAudioStats, localVideoStats);
                }
            });

            // Every remote entry, camera or screen, receives the same engine-wide stats object.
            for (final PlayInfo playInfo : remotePlayInfos) {
                if (playInfo == null) {
                    continue;
                }
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onRtcStats(engineStats);
                    }
                });
            }
        }

        @Override
        public void onAudioAccompanyStateChanged(AliRtcAudioAccompanyStateCode playState, AliRtcAudioAccompanyErrorCode errorCode) {
            super.onAudioAccompanyStateChanged(playState, errorCode);

            AlivcLog.i("AlivcRTCEngineProxy", "onAudioAccompanyStateChanged: [" + errorCode + "][" + playState + "]");
            // Maps accompaniment states to BGM events. Started also starts the 30 ms progress
            // poll; Stopped, Ended and Failed stop it; Paused and Resumed leave it running, so
            // progress keeps being reported while paused.
            if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStarted) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMStarted();
                    }
                });
                startBgmProgressTimer();
            } else if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyStopped) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMStopped();
                    }
                });
                stopBgmProgressTimer();
            } else if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyPaused) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMPaused();
                    }
                });
            } else if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyResumed) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMResumed();
                    }
                });
            } else if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyEnded) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMCompleted();
                    }
                });
                stopBgmProgressTimer();
            } else if (playState == AliRtcAudioAccompanyStateCode.AliRtcAudioAccompanyFailed) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMOpenFailed();
                    }
                });
                stopBgmProgressTimer();
            }
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
        }

        @Override
        public void onAudioFileInfo(AliRtcAudioFileInfo fileInfo, AliRtcAudioAccompanyErrorCode errorCode) {
            super.onAudioFileInfo(fileInfo, errorCode);
        }

        /**
         * Audio focus change callback
         *
         * @param focusChange Change in focus state
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            super.onAudioFocusChange(focusChange);
        }

        @Override
        public void onAudioRouteChanged(AliRtcAudioRouteType routing) {
            super.onAudioRouteChanged(routing);
        }

        /**
         * Certification has expired
         */
        @Override
        public void onAuthInfoExpired() {
            super.onAuthInfoExpired();

            AlivcLog.e("AlivcRTCEngineProxy", "onAuthInfoExpired");
            // Expiry is passed through so the caller can supply a new URL via setPushUrlToken.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onAuthInfoExpired();
                }
            });
        }

        /**
         * Certification will expire
         */
        @Override
        public void onAuthInfoWillExpire() {
            super.onAuthInfoWillExpire();

            AlivcLog.w("AlivcRTCEngineProxy", "onAuthInfoWillExpire");
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onAuthInfoWillExpire();
                }
            });
        }

        @Override
        public void onBye(final int code) {
            super.onBye(code);

            AlivcLog.w("AlivcRTCEngineProxy", "onBye: [" + code + "]");
            // The engine's bye code reaches listeners unchanged; no session state is reset here.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onBye(code);
                }
            });
        }

        @Override
        public void onChannelRelayEvent(int mediaRelayEvent) {
            super.onChannelRelayEvent(mediaRelayEvent);
        }

        @Override
        public void onChannelRelayStateChanged(int mediaRelayState, int mediaRelayError, String channel) {
            super.onChannelRelayStateChanged(mediaRelayState, mediaRelayError, channel);
        }

        /**
         * Data channel message callback
         *
         * @param streamName Message source flow
         * @param msg   Message data
         */
        @Override
        public void onDataChannelMessage(String streamName, final AliRtcDataChannelMsg msg) {
            super.onDataChannelMessage(streamName, msg);

            // The stream name is compared against PlayInfo user ids; messages with a null body or
            // null data are dropped.
            PlayInfo playInfo = findPlayInfo(streamName, null);
            if (playInfo != null && msg != null && msg.data != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onDataChannelMessage(msg.data);
                    }
                });
            }
        }

        /**
         * The first audio packet is received
         *
         * @param channel    channel
         * @param preloadTime Loading time
         */
        @Override
        public void onFirstAudioPacketReceived(String channel, int preloadTime) {
            super.onFirstAudioPacketReceived(channel, preloadTime);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstAudioPacketReceived: [" + channel + "][" + preloadTime + "ms]");
            // The channel argument is compared against PlayInfo user ids, matching the first entry
            // of that id.
            PlayInfo playInfo = findPlayInfo(channel, null);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onFirstAudioPacketReceived();
                    }
                });
            }
        }

        /**
         * The first audio packet is sent
         *
         * @param channel    channel
         * @param preloadTime Loading time
         */
        @Override
        public void onFirstAudioPacketSent(String channel, final int preloadTime) {
            super.onFirstAudioPacketSent(channel, preloadTime);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstAudioPacketSent: [" + channel + "][" + preloadTime + "ms]");
            // The first sent audio packet and its load time in milliseconds go to push listeners
            // as is.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onFirstAudioPacketSent(preloadTime);
                }
            });
        }

        /**
         * The first local video frame is drawn
         *
         * @param previewWidth  Video frame width
         * @param previewHeight Video frame height
         * @param channel channel
         */
        @Override
        public void onFirstLocalVideoFrameDrawn(int previewWidth, int previewHeight, int channel) {
            super.onFirstLocalVideoFrameDrawn(previewWidth, previewHeight, channel);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstLocalVideoFrameDrawn: [" + previewWidth + "x" + previewHeight + "]");
            // The first local frame produces two events in this order: onPreviewStarted, then
            // onFirstFramePreviewed.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onPreviewStarted();
                }
            });
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onFirstFramePreviewed();
                }
            });
        }

        /**
         * The first frame of the remote audio is decoded
         *
         * @param uid Remote user id
         * @param elapsed  Loading time
         */
        @Override
        public void onFirstRemoteAudioDecoded(String uid, int elapsed) {
            super.onFirstRemoteAudioDecoded(uid, elapsed);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstRemoteAudioDecoded: [" + uid + "]");
            // Matched by user id alone, so the first entry of that user gets the audio-decoded
            // event.
            PlayInfo playInfo = findPlayInfo(uid, null);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onFirstAudioDecoded();
                    }
                });
            }
        }

        /**
         * Callback for the first frame of remote user video
         *
         * @param uid         Remote user id
         * @param type        Remote video stream type
         * @param width       Video frame width
         * @param height      Video frame height
         * @param elapsed     Elapsed time
         */
        @Override
        public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcVideoTrack type, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrameDrawn(uid, type, width, height, elapsed);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstRemoteVideoFrameDrawn: [" + uid + "][" + type + "][" + width + "x" + height + "]");
            // The engine track is converted to camera or screen so that the entry of the matching
            // stream type is found.
            AlivcLivePlayVideoStreamType streamType = EngineConverter.toPlayStreamType(type);
            PlayInfo playInfo = findPlayInfo(uid, streamType);
            if (playInfo == null) {
                return;
            }
            playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                @Override
                public void accept(PlayInfoListener listener) {
                    listener.onFirstVideoFrameDrawn();
                }
            });

            // A drawn first frame also counts as playing, in case no Subscribed event marked it
            // before.
            notifyRemotePlayState(playInfo, true);
        }

        /**
         * Callback for the first received frame of remote user video
         *
         * @param uid         Remote user id
         * @param type        Remote video stream type
         * @param elapsed     Elapsed time
         */
        @Override
        public void onFirstVideoFrameReceived(String uid, AliRtcVideoTrack type, int elapsed) {
            super.onFirstVideoFrameReceived(uid, type, elapsed);
        }

        /**
         * The first video packet is received
         *
         * @param channel    channel
         * @param type    Video track
         * @param preloadTime Loading time
         */
        @Override
        public void onFirstVideoPacketReceived(String channel, AliRtcVideoTrack type, int preloadTime) {
            super.onFirstVideoPacketReceived(channel, type, preloadTime);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstVideoPacketReceived: [" + channel + "][" + type + "][" + preloadTime + "ms]");
            AlivcLivePlayVideoStreamType streamType = EngineConverter.toPlayStreamType(type);
            // Same track-to-stream-type mapping as the drawn-frame callback above, so camera and
            // screen packets reach their own entries.
            PlayInfo playInfo = findPlayInfo(channel, streamType);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onFirstVideoPacketReceived();
                    }
                });
            }
        }

        /**
         * The first video packet is sent
         *
         * @param channel    channel
         * @param type    Video track
         * @param preloadTime Loading time
         */
        @Override
        public void onFirstVideoPacketSent(String channel, AliRtcVideoTrack type, final int preloadTime) {
            super.onFirstVideoPacketSent(channel, type, preloadTime);

            AlivcLog.i("AlivcRTCEngineProxy", "onFirstVideoPacketSent: [" + channel + "][" + type + "][" + preloadTime + "ms]");
            // Only the camera track's first packet is reported to push listeners; screen-share
            // packets are only logged.
            if (type == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onFirstVideoPacketSent(preloadTime);
                    }
                });
            }
        }

        /**
         * Extended channel for remote flows
         */
        @Override
        public void onMediaExtensionMsgReceived(String streamName, final int msgType, final byte[] data) {
            super.onMediaExtensionMsgReceived(streamName, msgType, data);
            PlayInfo playInfo = findPlayInfo(streamName, null);
            // Extension messages with null data are dropped; the message type and bytes are
            // forwarded unchanged.
            if (playInfo != null && data != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onMediaExtensionMsg(msgType, data);
                    }
                });
            }
        }

        @Override
        public void onMediaRecordEvent(int recordMediaEvent, String recordMediaFilePath) {
            super.onMediaRecordEvent(recordMediaEvent, recordMediaFilePath);
            AlivcLog.i("AlivcRTCEngineProxy", "onMediaRecordEvent: [" + recordMediaEvent + "] " + recordMediaFilePath);

            // Listeners hear every record event first; an event for which isOccurError is true
            // then ends the recording through stopLocalRecord.
            final AlivcLiveRecordMediaEvent recordEvent = AlivcLiveRecordMediaEvent.fromValue(recordMediaEvent);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onLocalRecordEvent(recordEvent, recordMediaFilePath);
                }
            });
            if (recordEvent.isOccurError()) {
                stopLocalRecord();
            }
        }

        /**
         * Remote user audio accompaniment finished
         *
         * @param channel channel id
         */
        @Override
        public void onRemoteAudioAccompanyFinished(String channel) {
            super.onRemoteAudioAccompanyFinished(channel);
        }

        /**
         * Remote user audio accompaniment started
         *
         * @param channel channel id
         */
        @Override
        public void onRemoteAudioAccompanyStarted(String channel) {
            super.onRemoteAudioAccompanyStarted(channel);
        }

        /**
         * Remote user track available callback
         */
        @Override
        public void onRemoteTrackAvailableNotify(String userId, final AliRtcAudioTrack audioTrack, final AliRtcVideoTrack videoTrack) {
            super.onRemoteTrackAvailableNotify(userId, audioTrack, videoTrack);
            // Track changes go through the cached RemoteUserInfo, which keeps the previous tracks
            // so that only changes produce events. A user not in remoteUsers gives null, and both
            // notify calls return without action.
            RemoteUserInfo userInfo = findRemoteUser(userId);
            AlivcLog.i("AlivcRTCEngineProxy", "onRemoteTrackAvailableNotify: [" + userId + "][" + audioTrack + ", " + videoTrack + "] " + userInfo);
            notifyRemoteAudioTrack(userInfo, audioTrack);
            notifyRemoteVideoTrack(userInfo, videoTrack);
        }

        /**
         * Remote user offline notification
         *
         * @param uid Remote user
         * @param reason Reason for going offline
         */
        @Override
        public void onRemoteUserOffLineNotify(String uid, final AliRtcUserOfflineReason reason) {
            super.onRemoteUserOffLineNotify(uid, reason);

            AlivcLog.i("AlivcRTCEngineProxy", "onRemoteUserOffLineNotify: [" + uid + "] " + reason);

            // The user leaves the online list before listeners are told. Its PlayInfos stay in
            // remotePlayInfos; only stopPlayWithPlayInfo or stopPush remove them.
            RemoteUserInfo userInfo = findRemoteUser(uid);
            if (userInfo != null) {
                remoteUsers.remove(userInfo);
                AlivcLog.i("AlivcRTCEngineProxy", "[OnlineRemoteUser][REM]: " + userInfo);
                logOnlineRemoteUsers();
            }

            // Push listeners get false for room presence whether or not the user was known to
            // remoteUsers.
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onRemoteUserEnterRoom(uid, false);
                }
            });
            // Both the camera and the screen entry, when present, receive onUserOffline with the
            // engine's reason.
            PlayInfo info = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
            if (info != null) {
                info.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onUserOffline(reason);
                    }
                });
            }
            info = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_SCREEN);
            if (info != null) {
                info.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onUserOffline(reason);
                    }
                });
            }
        }

        /**
         * Remote user online notification
         *
         * @param uid   Remote user id
         * @param elapsed Elapsed time
         */
        @Override
        public void onRemoteUserOnLineNotify(String uid, int elapsed) {
            super.onRemoteUserOnLineNotify(uid, elapsed);

            AlivcLog.i("AlivcRTCEngineProxy", "onRemoteUserOnLineNotify: [" + uid + "]");
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onRemoteUserEnterRoom(uid, true);
                }
            });

            // A first online notice creates the RemoteUserInfo and tags it with our own channelId.
            // A repeated notice for a known user instead replays its cached mute and video-enabled
            // flags to the camera entry.
            if (findRemoteUser(uid) == null) {
                RemoteUserInfo userInfo = new RemoteUserInfo();
                userInfo.userId = uid;
                userInfo.channelId = channelId;
                remoteUsers.add(userInfo);
                AlivcLog.i("AlivcRTCEngineProxy", "[OnlineRemoteUser][ADD]: " + userInfo);
                logOnlineRemoteUsers();
            } else {
                PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
                notifyMediaStreamMuteState(playInfo);
            }
        }

        /**
         * Remote user video stream status changes
         */
        @Override
        public void onRemoteVideoChanged(String streamName, AliRtcVideoTrack videoTrack, AliRtcVideoState videoState, AliRtcVideoReason videoReason) {
            super.onRemoteVideoChanged(streamName, videoTrack, videoState, videoReason);
        }

        /**
         * Local audio statistics callback
         */
        @Override
        public void onRtcLocalAudioStats(AliRtcLocalAudioStats stats) {
            super.onRtcLocalAudioStats(stats);
            // Only cached here; onAliRtcStats forwards it with the next engine stats.
            localAudioStats = stats;
        }

        /**
         * Local video statistics callback
         */
        @Override
        public void onRtcLocalVideoStats(AliRtcLocalVideoStats stats) {
            super.onRtcLocalVideoStats(stats);
            localVideoStats = stats;
        }

        /**
         * Remote user audio statistics callback
         */
        @Override
        public void onRtcRemoteAudioStats(final AliRtcRemoteAudioStats stats) {
            super.onRtcRemoteAudioStats(stats);
            if (stats != null) {
                // Remote audio stats go only to the camera entry of that user; a screen-only
                // subscription gets none.
                final PlayInfo playInfo = findPlayInfo(stats.userId, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onRemoteAudioStats(stats);
                        }
                    });
                }
            }
        }

        /**
         * Remote user video statistics callback
         */
        @Override
        public void onRtcRemoteVideoStats(final AliRtcRemoteVideoStats stats) {
            super.onRtcRemoteVideoStats(stats);
            if (stats != null) {
                // Remote video stats also go only to the camera entry, whichever track the stats
                // describe.
                final PlayInfo playInfo = findPlayInfo(stats.userId, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
                if (playInfo != null) {
                    playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onRemoteVideoStats(stats);
                        }
                    });
                }
            }
        }

        /**
         * Notification started for the current user's audio stream interruption
         *
         * @param userId user id.
         */
        @Override
        public void onUserAudioInterruptedBegin(String userId) {
            super.onUserAudioInterruptedBegin(userId);
        }

        /**
         * Notification ends when the current user's audio stream is interrupted
         *
         * @param userId user id.
         */
        @Override
        public void onUserAudioInterruptedEnded(String userId) {
            super.onUserAudioInterruptedEnded(userId);
        }

        /**
         * Mute status callback
         *
         * @param uid   Remote user
         * @param isMute mute status true Mute false Cancel Mute
         */
        @Override
        public void onUserAudioMuted(String uid, final boolean isMute) {
            super.onUserAudioMuted(uid, isMute);
            AlivcLog.i("AlivcRTCEngineProxy", "onUserAudioMuted: [" + uid + "][" + isMute + "]");
            // Audio mute is reported to the camera entry only.
            PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onUserAudioMuted(isMute);
                    }
                });
            }

            RemoteUserInfo userInfo = findRemoteUser(uid);
            if (userInfo != null) {
                // Cached so that notifyMediaStreamMuteState can replay it when an entry starts
                // playing or the user comes online again.
                userInfo.audioMuted = isMute;
            }
        }

        /**
         * Remote user video enabled state callback
         *
         * @param uid    Remote user
         * @param enable Video state
         */
        @Override
        public void onUserVideoEnabled(String uid, final boolean enable) {
            super.onUserVideoEnabled(uid, enable);

            AlivcLog.i("AlivcRTCEngineProxy", "onUserVideoEnabled: [" + uid + "][" + enable + "]");
            // The video-enabled state is reported to the camera entry only.
            PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onUserVideoEnabled(enable);
                    }
                });
            }

            RemoteUserInfo userInfo = findRemoteUser(uid);
            if (userInfo != null) {
                // Cached for the same replay as the mute flags.
                userInfo.videoEnabled = enable;
            }
        }

        /**
         * Remote user video stream mute callback
         *
         * @param uid   Remote user
         * @param isMute Video mute state
         */
        @Override
        public void onUserVideoMuted(String uid, final boolean isMute) {
            super.onUserVideoMuted(uid, isMute);

            AlivcLog.i("AlivcRTCEngineProxy", "onUserVideoMuted: [" + uid + "][" + isMute + "]");
            // Video mute is likewise reported to the camera entry only.
            PlayInfo playInfo = findPlayInfo(uid, AlivcLivePlayVideoStreamType.STREAM_CAMERA);
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onUserVideoMuted(isMute);
                    }
                });
            }

            RemoteUserInfo userInfo = findRemoteUser(uid);
            if (userInfo != null) {
                userInfo.videoMuted = isMute;
            }
        }

        @Override
        public void onUserWillBecomeActive(String userId) {
            super.onUserWillBecomeActive(userId);
        }

        @Override
        public void onUserWillResignActive(String userId) {
            super.onUserWillResignActive(userId);
        }

        @Override
        public void onVideoResolutionChanged(String uid, AliRtcVideoTrack videoTrack, final int width, final int height) {
            super.onVideoResolutionChanged(uid, videoTrack, width, height);
            AlivcLog.i("AlivcRTCEngineProxy", "onVideoResolutionChanged: [" + uid + "][" + videoTrack + "][" + width + "x" + height + "]");
            // The track selects camera or screen, so each entry hears only its own resolution
            // changes.
            PlayInfo playInfo = findPlayInfo(uid, EngineConverter.toPlayStreamType(videoTrack));
            if (playInfo != null) {
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onVideoResolutionChanged(width, height);
                    }
                });
            }
        }
    };

    /**
     * Splits each engine volume report into the local microphone level for push listeners and
     * per-user levels for remote entries.
     */
    private final AliRtcEngine.AliRtcAudioVolumeObserver audioVolumeObserver = new AliRtcEngine.AliRtcAudioVolumeObserver() {

        @Override
        public void onActiveSpeaker(String uid) {
            super.onActiveSpeaker(uid);
        }

        @Override
        public void onAudioVolume(List<AliRtcEngine.AliRtcAudioVolume> volumes, int totalVolume) {
            super.onAudioVolume(volumes, totalVolume);

            // A null list from the engine would throw here; null elements inside it are skipped.
            for (final AliRtcAudioVolume userVolume : volumes) {
                if (userVolume == null) {
                    continue;
                }
                final String userId = userVolume.mUserId;
                final int volume = userVolume.mVolume;
                // The entry whose user id is the string "0" goes to push listeners as microphone
                // volume; every other id is looked up as a remote entry.
                if (TextUtils.equals(userId, "0")) {
                    pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                        @Override
                        public void accept(PushListener listener) {
                            listener.onMicrophoneVolumeUpdate(volume);
                        }
                    });
                } else {
                    PlayInfo playInfo = findPlayInfo(userId, null);
                    if (playInfo != null) {
                        playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                            @Override
                            public void accept(PlayInfoListener listener) {
                                // The speaking flag is true for any non-zero mSpeechstate.
                                listener.onAudioVolume(volume, userVolume.mSpeechstate != 0);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Video sample observer; only the observed frame position and remote samples are customized,
     * every other hook returns the base behaviour.
     */
    private final AliRtcEngine.AliRtcVideoObserver videoObserver = new AliRtcEngine.AliRtcVideoObserver() {

        @Override
        public boolean onGetIfUserFetchObserverData() {
            return super.onGetIfUserFetchObserverData();
        }

        @Override
        public int onGetObservedFramePosition() {
            // With the remote video frame callback enabled, frames are observed before rendering;
            // otherwise after capture. The engine receives the int value of the chosen position.
            boolean supportPreRender = pushConfig != null && pushConfig.isEnableRemoteVideoFrameCallback();
            AliRtcVideoObserPosition observerPosition = supportPreRender ? AliRtcVideoObserPosition.AliRtcPositionPreRender : AliRtcVideoObserPosition.AliRtcPositionPostCapture;
            return observerPosition.getValue();
        }

        @Override
        public boolean onGetObserverDataMirrorApplied() {
            return super.onGetObserverDataMirrorApplied();
        }

        @Override
        public boolean onGetSmoothRenderingEnabled() {
            return super.onGetSmoothRenderingEnabled();
        }

        @Override
        public int onGetVideoAlignment() {
            return super.onGetVideoAlignment();
        }

        @Override
        public AliRtcEngine.AliRtcVideoFormat onGetVideoFormatPreference() {
            return super.onGetVideoFormatPreference();
        }

        @Override
        public boolean onLocalVideoSample(AliRtcEngine.AliRtcVideoSourceType videoSourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return super.onLocalVideoSample(videoSourceType, videoSample);
        }

        @Override
        public boolean onPreEncodeVideoSample(AliRtcEngine.AliRtcVideoSourceType videoSourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            return super.onPreEncodeVideoSample(videoSourceType, videoSample);
        }

        /**
         * Remote video frame callback, forwarded to the matching play info
         *
         * @param uid     Remote flow id
         * @param videoSourceType track
         * @param videoSample     Video data
         */
        @Override
        public boolean onRemoteVideoSample(String uid, AliRtcEngine.AliRtcVideoSourceType videoSourceType, AliRtcEngine.AliRtcVideoSample videoSample) {
            // The source type picks the camera or screen entry; the sample is converted once and
            // dispatched. The base implementation's return value goes back to the engine, since
            // dispatch collects no answer from listeners.
            AlivcLivePlayVideoStreamType videoStreamType = EngineConverter.toPlayStreamType(videoSourceType);
            PlayInfo playInfo = findPlayInfo(uid, videoStreamType);
            if (playInfo != null) {
                final AlivcLivePushVideoFrame videoFrame = EngineConverter.toPushVideoFrame(videoSample);
                playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                    @Override
                    public void accept(PlayInfoListener listener) {
                        listener.onRemoteVideoFrame(videoFrame);
                    }
                });
            }
            return super.onRemoteVideoSample(uid, videoSourceType, videoSample);
        }
    };

    /**
     * Audio frame observer. Each local-pipeline hook converts the frame once and asks
     * audioFrameListeners through collect with false as the fallback; remote frames go to that
     * stream's PlayInfo listeners instead.
     */
    private final AliRtcEngine.AliRtcAudioFrameObserver audioFrameObserver = new AliRtcEngine.AliRtcAudioFrameObserver() {
        /**
         * Captured audio data
         */
        @Override
        public boolean onCapturedAudioFrame(AliRtcAudioFrame audioFrame) {
            // The converted frame is shared by all listeners of this hook.
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            return audioFrameListeners.collect(new ListenerGroup.Query<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean apply(AlivcLivePushAudioFrameListener value) {
                    return value.onCapturedAudioFrame(pushAudioFrame);
                }
            }, false);
        }

        /**
         * Mixed audio data of all channels
         */
        @Override
        public boolean onMixedAllAudioFrame(AliRtcAudioFrame audioFrame) {
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            return audioFrameListeners.collect(new ListenerGroup.Query<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean apply(AlivcLivePushAudioFrameListener value) {
                    return value.onMixedAllAudioFrame(pushAudioFrame);
                }
            }, false);
        }

        /**
         * Playback audio data
         */
        @Override
        public boolean onPlaybackAudioFrame(AliRtcAudioFrame audioFrame) {
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            return audioFrameListeners.collect(new ListenerGroup.Query<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean apply(AlivcLivePushAudioFrameListener value) {
                    return value.onPlaybackAudioFrame(pushAudioFrame);
                }
            }, false);
        }

        /**
         * Processed captured audio data
         */
        @Override
        public boolean onProcessCapturedAudioFrame(AliRtcAudioFrame audioFrame) {
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            return audioFrameListeners.collect(new ListenerGroup.Query<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean apply(AlivcLivePushAudioFrameListener value) {
                    return value.onProcessCapturedAudioFrame(pushAudioFrame);
                }
            }, false);
        }

        /**
         * Audio data pushed into the RTC
         */
        @Override
        public boolean onPublishAudioFrame(AliRtcAudioFrame audioFrame) {
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            return audioFrameListeners.collect(new ListenerGroup.Query<AlivcLivePushAudioFrameListener, Boolean>() {
                @Override
                public Boolean apply(AlivcLivePushAudioFrameListener value) {
                    return value.onPublishAudioFrame(pushAudioFrame);
                }
            }, false);
        }

        /**
         * Remote specified user audio data
         *
         * @param streamId Flow id
         * @param audioFrame   Audio data
         */
        @Override
        public boolean onRemoteUserAudioFrame(String streamId, final AliRtcAudioFrame audioFrame) {
            // Without an entry for this stream id, false is returned and the frame is not
            // converted.
            PlayInfo playInfo = findPlayInfo(streamId, null);
            if (playInfo == null) {
                return false;
            }
            final AlivcLivePushAudioFrame pushAudioFrame = EngineConverter.toPushAudioFrame(audioFrame);
            // Remote audio answers come from the PlayInfo listeners, not from audioFrameListeners.
            return playInfo.listeners.collect(new ListenerGroup.Query<PlayInfoListener, Boolean>() {
                @Override
                public Boolean apply(PlayInfoListener value) {
                    return value.onRemoteAudioFrame(pushAudioFrame);
                }
            }, false);
        }
    };

    /**
     * Camera maps to screen and anything else, screen or null, maps to camera; this is how a
     * stream's peer entry is found. For example a null type gives STREAM_CAMERA.
     */
    private AlivcLivePlayVideoStreamType getOppositeStreamType(AlivcLivePlayVideoStreamType streamType) {
        return streamType == AlivcLivePlayVideoStreamType.STREAM_CAMERA ? AlivcLivePlayVideoStreamType.STREAM_SCREEN : AlivcLivePlayVideoStreamType.STREAM_CAMERA;
    }

    /**
     * Init RTC engine
     */
    private void initEngine(Context context) {
        // Builds the engine, or reconfigures an existing one, from pushConfig: the extras JSON
        // goes into construction or into setExtras, then profile, role, callbacks, audio input and
        // video setup follow. Requires pushConfig to be set first, as setupEngineWithConfig does.
        AlivcLog.i("AlivcRTCEngineProxy", "initRTCEngine: " + AliRtcEngine.getSdkVersion());
        if (context == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid context");
            return;
        }
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return;
        }
        // The H5 compatibility mode is a static engine setting, so it is applied before any
        // instance is created or reused.
        AliRtcEngine.setH5CompatibleMode(pushConfig.isH5CompatibleMode() ? 1 : 0);

        EngineExtras extras = new EngineExtras();
        // Mixed streams are never separated; every other extras flag below comes from pushConfig.
        extras.separateMixStream = false;
        // whether hard coding is used
        extras.hardwareEncode = pushConfig.getVideoEncodeMode() == AlivcEncodeModeEnum.Encode_MODE_HARD;
        // whether the video stream has been externally injected
        extras.externMainStream = pushConfig.isExternMainStream();
        // whether it is audio mode
        extras.audioOnly = pushConfig.isAudioOnly();
        // whether to use h265, only with hard coding
        extras.h265Encode = pushConfig.getVideoEncodeType() == AlivcEncodeType.Encode_TYPE_H265 && extras.hardwareEncode;
        // whether to use aac coding
        extras.aacCodec = pushConfig.getAudioCodecType() == AlivcLiveAudioCodecType.AAC;
        // whether the resolution is 1080P
        extras.resolution1080P = pushConfig.getResolution() == AlivcResolutionEnum.RESOLUTION_1080P;
        // the user sets the engine extension configuration
        HashMap<String, String> extraConfigs = pushConfig.getExtras();
        // User-supplied extras are copied into userExtras; a null or empty map is skipped.
        if (extraConfigs != null && !extraConfigs.isEmpty()) {
            extras.userExtras.putAll(extraConfigs);
        }

        final String jsonString = EngineConverter.toExtrasJson(extras);
        // An engine that still exists is reused with new extras instead of being built again;
        // construction receives the application context, not the caller's context.
        if (rtcEngine != null) {
            AlivcLog.i("AlivcRTCEngineProxy", "rtc engine set extras: " + jsonString);
            rtcEngine.setExtras(jsonString);
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "rtc engine construct: " + jsonString);
            rtcEngine = AliRtcEngine.getInstance(context.getApplicationContext(), jsonString);
        }

        // Interactive-live profile and interactive role. Automatic subscription to every remote
        // audio and video stream is turned off, so remote media arrives only through the explicit
        // subscribe calls in this class.
        rtcEngine.setChannelProfile(AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
        rtcEngine.setClientRole(AliRTCSdkClientRole.AliRTCSdkInteractive);
        rtcEngine.setDefaultSubscribeAllRemoteAudioStreams(false);
        rtcEngine.setDefaultSubscribeAllRemoteVideoStreams(false);
        // All callbacks and observers are bound to this proxy's single instances; destroyEngine
        // detaches them before the engine is destroyed.
        rtcEngine.setRtcEngineEventListener(engineEventListener);
        rtcEngine.setRtcEngineNotify(engineNotify);
        rtcEngine.registerAudioVolumeObserver(audioVolumeObserver);
        rtcEngine.registerAudioFrameObserver(audioFrameObserver);
        rtcEngine.registerVideoSampleObserver(videoObserver);

        // 实现MonitorLevel.NONE, 不上报日志
        if (pushConfig.getMonitorLevel() == AlivcLivePushMonitorLevel.NONE) {
            // Monitor level NONE turns off both log upload and stats reporting; other levels keep
            // the engine defaults.
            AliRtcEngine.enableUploadLog(false);
            rtcEngine.enableStatsReport(false);
        }

        if (pushConfig.isEnableDataChannelMessage()) {
            // Enables both sending and receiving of data channel messages; received ones reach
            // PlayInfos through onDataChannelMessage.
            rtcEngine.setParameter("{\"data\":{\"enablePubDataChannel\":true,\"enableSubDataChannel\":true}}");
        }

        // The configured sample rate and channel count drive either the external stream
        // registration or the audio profile choice below.
        int channelCount = pushConfig.getAudioChannels();
        int sampleRate = pushConfig.getAudioSampleRate().getAudioSampleRate();
        if (extras.externMainStream) {
            // 关闭系统音频采集
            rtcEngine.setParameter("{\"audio\":{\"enable_system_audio_device_record\":\"FALSE\"}}");
            // 注册外接音频流
            AliRtcExternalAudioStreamConfig audioStreamConfig = new AliRtcExternalAudioStreamConfig();
            audioStreamConfig.sampleRate = sampleRate;
            audioStreamConfig.channels = channelCount;
            // The returned id is stored so that injected audio can name this stream;
            // getExternalAudioStreamId hands it out.
            externalAudioStreamId = rtcEngine.addExternalAudioStream(audioStreamConfig);
            AlivcLog.i("AlivcRTCEngineProxy", "inputStreamAudioData#addExternalAudioStream: [" + externalAudioStreamId + "][" + sampleRate + "][" + channelCount + "]");

            // With external input the speakerphone is turned off and the camera track switches to
            // an external video source.
            rtcEngine.enableSpeakerphone(false);
            rtcEngine.setExternalVideoSource(true, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        } else {
            // set audio preference param immediately
            AlivcLiveAudioProfileQualityMode profileQualityMode = AlivcLiveAudioProfileQualityMode.getAudioProfileQualityMode(sampleRate, channelCount, false);
            // Without external input, a quality mode is derived from sample rate and channel count
            // and applied with the configured scene mode.
            setAudioProfile(profileQualityMode, pushConfig.getAudioSceneMode());
        }

        // Audio-only disables video publishing and skips camera setup, so encoderConfig stays null
        // and every later video update is ignored.
        if (extras.audioOnly) {
            rtcEngine.publishLocalVideoStream(false);
        } else {
            // Camera capture and then the encoder; setupVideoEncoder stores encoderConfig, which
            // the update methods mutate later.
            setupCameraCapture();
            setupVideoEncoder();
        }

        // Zoom, flash and encryption are reset to fixed values on every build or rebuild.
        rtcEngine.setCameraZoom(1.0f);
        rtcEngine.setCameraFlash(false);
        rtcEngine.enableEncryption(false);
    }

    // Below are private methods

    private void notifyRemotePlayState(PlayInfo playInfo, boolean playing) {
        // Central owner of an entry's playing flag. Several callbacks call this (subscribe states,
        // first frames, RTS results, unsubscribe); events fire only on a change, so onPlayStarted
        // and onPlayStopped are never sent twice in a row.
        if (playInfo == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyRemoteUserPlayState: invalid play info");
            return;
        }
        if (playing == playInfo.isPlaying()) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserPlayState: [" + playing + "], " + playInfo);
        // The flag is stored before dispatch, so listeners that call back into the proxy already
        // see the new state.
        playInfo.setPlaying(playing);
        if (playing) {
            playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                @Override
                public void accept(PlayInfoListener listener) {
                    listener.onPlayStarted();
                }
            });
            // Starting to play replays the user's cached mute and video flags, which may have
            // changed before this entry existed.
            notifyMediaStreamMuteState(playInfo);
        } else {
            playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                @Override
                public void accept(PlayInfoListener listener) {
                    listener.onPlayStopped();
                }
            });
        }
    }

    /**
     * Compares the new audio track with the one cached on RemoteUserInfo. Going to no track
     * reports the stream off; going from no track to mic reports it on; other changes only update
     * the cache. For example Mic to No sends false, No to Mic sends true, and Mic to Dual sends
     * nothing.
     */
    private void notifyRemoteAudioTrack(final RemoteUserInfo userInfo, AliRtcAudioTrack audioTrack) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId) || audioTrack == null) {
            return;
        }
        if (userInfo.audioTrack == audioTrack) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserAudioTrack: [" + audioTrack + "], " + userInfo);
        if (audioTrack == AliRtcAudioTrack.AliRtcAudioTrackNo) {
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onRemoteUserAudioStreamState(userInfo.userId, false);
                }
            });
        } else if (userInfo.audioTrack == AliRtcAudioTrack.AliRtcAudioTrackNo) {
            if (audioTrack == AliRtcAudioTrack.AliRtcAudioTrackMic) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onRemoteUserAudioStreamState(userInfo.userId, true);
                    }
                });
            }
        }

        userInfo.audioTrack = audioTrack;
    }

    private void notifyRemoteVideoTrack(final RemoteUserInfo userInfo, AliRtcVideoTrack videoTrack) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId) || videoTrack == null) {
            return;
        }
        if (userInfo.videoTrack == videoTrack) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyRemoteUserVideoTrack: [" + videoTrack + "], " + userInfo);

        if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackNo) {
            // The cached previous track decides which stream ended. For example Camera to No
            // reports the camera stream off and clears that user's camera view.
            final AlivcLivePlayVideoStreamType streamType = EngineConverter.toPlayStreamType(userInfo.videoTrack);
            pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                @Override
                public void accept(PushListener listener) {
                    listener.onRemoteUserVideoStreamState(userInfo.userId, streamType, false);
                }
            });
            cleanVideoView(userInfo.userId, streamType);
        } else if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackCamera
                || videoTrack == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            if (userInfo.videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                // For example Both to Camera: the opposite of camera is screen, so the screen
                // stream is reported off, and the screen entry, the camera's peer, is told the
                // user quit.
                final AlivcLivePlayVideoStreamType oppositeStreamType = getOppositeStreamType(EngineConverter.toPlayStreamType(videoTrack));
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onRemoteUserVideoStreamState(userInfo.userId, oppositeStreamType, false);
                    }
                });
                PlayInfo peerPlayInfo = findPeerPlayInfo(userInfo.userId, EngineConverter.toPlayStreamType(videoTrack));
                if (peerPlayInfo != null) {
                    peerPlayInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                        @Override
                        public void accept(PlayInfoListener listener) {
                            listener.onUserOffline(AliRtcUserOfflineReason.AliRtcUserOfflineQuit);
                        }
                    });
                }
            } else {
                // A single stream appearing from no video is reported on and its view is rebuilt
                // when an entry exists for it.
                final AlivcLivePlayVideoStreamType streamType = EngineConverter.toPlayStreamType(videoTrack);
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onRemoteUserVideoStreamState(userInfo.userId, streamType, true);
                    }
                });

                PlayInfo info = findPlayInfo(userInfo.userId, streamType);
                updatePlayView(info);
            }
        } else if (videoTrack == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
            // For example Camera to Both: the peer of camera is screen, so the screen stream is
            // reported on when a screen entry exists. updatePlayView also runs with a null peer;
            // it then stops at the validity check.
            AlivcLivePlayVideoStreamType streamType = EngineConverter.toPlayStreamType(userInfo.videoTrack);
            final PlayInfo peerPlayInfo = findPeerPlayInfo(userInfo.userId, streamType);
            if (peerPlayInfo != null) {
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onRemoteUserVideoStreamState(userInfo.userId, peerPlayInfo.videoStreamType, true);
                    }
                });
            }
            updatePlayView(peerPlayInfo);
        }

        // Cached only after the events, because every branch above compares against the previous
        // value.
        userInfo.videoTrack = videoTrack;
    }

    /**
     * Passing a null canvas detaches whatever view was bound to this user's track; without an
     * engine nothing happens.
     */
    private void cleanVideoView(String uid, AlivcLivePlayVideoStreamType streamType) {
        if (!isEngineReady()) {
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "[UI] cleanVideoView: [" + uid + "][" + streamType + "]");
        rtcEngine.setRemoteViewConfig(null, uid, EngineConverter.toRtcVideoTrack(streamType));
    }

    private boolean isEngineReady() {
        if (rtcEngine == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid RTC engine");
            return false;
        }
        return true;
    }

    /**
     * Accepts co-streaming entries with a channel id and a user id other than ours, or RTS entries
     * with an RTS URL; every other case logs its reason and returns false. The do/while(false)
     * lets each check break to the single log call.
     */
    private boolean isValidPlayInfo(PlayInfo playInfo) {
        String errorMessage;
        do {
            if (playInfo == null) {
                errorMessage = "invalid play info";
                break;
            }
            String userId = playInfo.userId;
            if (TextUtils.isEmpty(userId)) {
                errorMessage = "invalid user id";
                break;
            }
            PlayType playType = playInfo.playType;
            // Only the two known play types pass; any other value is rejected before subscribe or
            // unsubscribe logic runs.
            if (playType != PlayType.CO_STREAMING_USER && playType != PlayType.RTS_URL) {
                errorMessage = "invalid play type";
                break;
            }
            if (playType == PlayType.CO_STREAMING_USER) {
                if (TextUtils.isEmpty(playInfo.channelId)) {
                    errorMessage = "invalid channel id";
                    break;
                }
                // Refuses to subscribe to our own user id; after destroy userId is null and this
                // check never matches.
                if (TextUtils.equals(RtcEngineProxy.this.userId, userId)) {
                    errorMessage = "invalid user id, user id cannot be the same";
                    break;
                }
            } else {
                if (TextUtils.isEmpty(playInfo.rtsUrl)) {
                    errorMessage = "invalid rts play url";
                    break;
                }
            }
            return true;
        } while (false);
        AlivcLog.e("AlivcRTCEngineProxy", errorMessage);
        return false;
    }

    /**
     * One subscribe call per user must carry the audio wanted by both of its entries, so the audio
     * types of this entry and its peer are combined; without a peer it is this entry's type alone.
     */
    private AlivcLivePlayAudioStreamType getCombinedAudioStreamType(PlayInfo playInfo) {
        if (playInfo == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        PlayInfo peerPlayInfo = findPeerPlayInfo(playInfo.userId, playInfo.videoStreamType);
        if (peerPlayInfo == null) {
            return playInfo.audioStreamType;
        }
        return AlivcLivePlayAudioStreamType.combineAudioStreamTypes(playInfo.audioStreamType, peerPlayInfo.audioStreamType);
    }

    /**
     * Linear search in insertion order. A null videoType accepts the first entry of that user,
     * whatever its stream type; an empty uid returns null. For example with camera then screen
     * entries for u1, findPlayInfo(u1, null) returns the camera entry.
     */
    private PlayInfo findPlayInfo(String uid, AlivcLivePlayVideoStreamType videoType) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (PlayInfo playInfo : remotePlayInfos) {
            if (TextUtils.equals(uid, playInfo.userId)) {
                if (videoType == null) {
                    return playInfo;
                }
                if (videoType == playInfo.videoStreamType) {
                    return playInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match by user id; onRemoteUserOnLineNotify adds a user only when none is
     * found, so there is at most one entry per user.
     */
    private RemoteUserInfo findRemoteUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (RemoteUserInfo remoteUserInfo : remoteUsers) {
            if (TextUtils.equals(uid, remoteUserInfo.userId)) {
                return remoteUserInfo;
            }
        }
        return null;
    }

    /**
     * Writes the flag on the peer, not on playInfo: peerMuted on an entry means its peer's video
     * is paused. For example pausing the camera entry sets screen.peerMuted; a later pause of the
     * screen entry calls isPeerMuted(camera), which reads screen.peerMuted and sees the camera
     * paused.
     */
    private void setPeerMuted(PlayInfo playInfo, boolean muted) {
        if (playInfo == null) {
            return;
        }
        PlayInfo peerPlayInfo = findPeerPlayInfo(playInfo.userId, playInfo.videoStreamType);
        if (peerPlayInfo != null) {
            peerPlayInfo.peerMuted = muted;
        }
    }

    /**
     * Gate for operations that need a live session; isPushing also updates the pushing field as a
     * side effect.
     */
    private boolean ensurePushing() {
        if (!isPushing()) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push status");
            return false;
        }
        return true;
    }

    /**
     * Returns STREAM_NONE without a peer, so an unsubscribe then keeps no audio for that user.
     */
    private AlivcLivePlayAudioStreamType getPeerAudioStreamType(PlayInfo playInfo) {
        if (playInfo == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        PlayInfo peerPlayInfo = findPeerPlayInfo(playInfo.userId, playInfo.videoStreamType);
        if (peerPlayInfo == null) {
            return AlivcLivePlayAudioStreamType.STREAM_NONE;
        }
        return peerPlayInfo.audioStreamType;
    }

    private PlayInfo findPeerPlayInfo(String uid, AlivcLivePlayVideoStreamType videoType) {
        // Peer means the same user with the opposite stream type.
        return findPlayInfo(uid, getOppositeStreamType(videoType));
    }

    /**
     * Null only for a null playInfo; otherwise the opposite type, even when no peer entry exists.
     */
    private AlivcLivePlayVideoStreamType getPeerStreamType(PlayInfo playInfo) {
        if (playInfo == null) {
            return null;
        }
        return getOppositeStreamType(playInfo.videoStreamType);
    }

    /**
     * Destroy RTC engine
     */
    private void destroyEngine() {
        // Detaches the event listener, notify sink and observers before destroy, then nulls
        // rtcEngine under the lock. Exceptions are printed and swallowed; the lock is released in
        // finally.
        AlivcLog.i("AlivcRTCEngineProxy", "destroyRTCEngine");
        engineLock.lock();
        try {
            if (rtcEngine != null) {
                rtcEngine.setRtcEngineEventListener(null);
                rtcEngine.setRtcEngineNotify(null);
                rtcEngine.unRegisterAudioVolumeObserver();
                rtcEngine.registerAudioFrameObserver(null);
                rtcEngine.registerVideoSampleObserver(null);
                rtcEngine.unRegisterVideoSampleObserver();
                rtcEngine.destroy();
                rtcEngine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            engineLock.unlock();
            AlivcLog.i("AlivcRTCEngineProxy", "destroyRTCEngine: [over] ^_^");
        }
    }

    /**
     * Interactive live-streaming push flow
     */
    private void joinRtcRoom(String pushUrl) {
        // Parses the push URL into auth info; an unparsable URL returns without joining and
        // without any listener event. The join result arrives later in onJoinChannelResult.
        AlivcLog.i("AlivcRTCEngineProxy", "startPushToRTCRoom: " + pushUrl);
        if (!isEngineReady()) {
            return;
        }

        AliRtcAuthInfo authInfo = EngineConverter.toRtcAuthInfo(pushUrl);
        if (authInfo == null) {
            return;
        }
        // appId, channelId and userId become the session identity used by subscriptions, task ids,
        // self-detection in quality reports and the play-info checks.
        appId = authInfo.appId;
        channelId = authInfo.channelId;
        userId = authInfo.userId;

        // Per-session parameters from pushConfig are applied before joinChannel.
        rtcEngine.setParameter(EngineConverter.toExtrasJson(pushConfig));

        String userName = pushConfig.getUserName();
        if (TextUtils.isEmpty(userName)) {
            // user name could not be empty
            userName = userId;
        }
        // The return code is only logged; success is signalled by onJoinChannelResult setting
        // channelJoined.
        int ret = rtcEngine.joinChannel(authInfo, userName);
        AlivcLog.i("AlivcRTCEngineProxy", "joinChannel: [end][" + ret + "][" + userName + "][" + authInfo + "]");
    }

    /**
     * Unsubscribes the stored entry before dropping it from the list; an empty uid or an unknown
     * user and stream type pair does nothing.
     */
    private void removeRemotePlayInfo(String uid, AlivcLivePlayVideoStreamType streamType) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PlayInfo info = findPlayInfo(uid, streamType);
        if (info == null) {
            return;
        }
        unsubscribeRemoteStream(info);
        remotePlayInfos.remove(info);
        AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][REM]: " + info);
        logRemotePlayInfos();
    }

    /**
     * Push with a RTS url
     */
    private void startPushWithRtsUrl(String pushUrl) {
        // rtsPushActive is set before publishing so that destroyIfNeeded keeps the engine; the
        // outcome arrives in onPublishStreamByRtsUrlResult.
        AlivcLog.i("AlivcRTCEngineProxy", "startPushWithRtsUrl: " + pushUrl);
        if (!isEngineReady()) {
            return;
        }

        rtsPushActive = true;
        rtcEngine.setParameter(EngineConverter.toExtrasJson(pushConfig));

        // pushConfig parameters go to the engine first, as in the room join path.
        rtcEngine.PublishStreamByRtsUrl(pushUrl);
    }

    private boolean isPeerMuted(PlayInfo playInfo) {
        if (playInfo == null) {
            return false;
        }
        PlayInfo peerPlayInfo = findPeerPlayInfo(playInfo.userId, playInfo.videoStreamType);
        // Reads the peer's flag, which by the setPeerMuted rule tells whether playInfo itself is
        // paused.
        return peerPlayInfo != null && peerPlayInfo.peerMuted;
    }

    private boolean hasPeerStream(PlayInfo playInfo) {
        if (playInfo == null) {
            return false;
        }
        PlayInfo peerPlayInfo = findPeerPlayInfo(playInfo.userId, playInfo.videoStreamType);
        // A peer counts only while it is playing; a peer entry still waiting or stopped does not,
        // so the subscribe then covers only this stream.
        return peerPlayInfo != null && peerPlayInfo.isPlaying();
    }

    private void notifyMediaStreamMuteState(PlayInfo playInfo) {
        if (playInfo == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyMediaStreamMuteState, invalid play info");
            return;
        }
        // Needs the user in remoteUsers; an entry whose user has not come online logs and gets
        // nothing.
        final RemoteUserInfo userInfo = findRemoteUser(playInfo.userId);
        if (userInfo == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "notifyMediaStreamMuteState, invalid user info");
            return;
        }

        AlivcLog.i("AlivcRTCEngineProxy", "notifyMediaStreamMuteState: " + userInfo);

        // Replays audio mute, video mute, then video enabled, in that order.
        playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
            @Override
            public void accept(PlayInfoListener listener) {
                listener.onUserAudioMuted(userInfo.audioMuted);
            }
        });
        playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
            @Override
            public void accept(PlayInfoListener listener) {
                listener.onUserVideoMuted(userInfo.videoMuted);
            }
        });
        playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
            @Override
            public void accept(PlayInfoListener listener) {
                listener.onUserVideoEnabled(userInfo.videoEnabled);
            }
        });
    }

    private void logOnlineRemoteUsers() {
        StringBuilder builder = new StringBuilder();
        for (RemoteUserInfo remoteUserInfo : remoteUsers) {
            if (remoteUserInfo == null) {
                continue;
            }
            builder.append(String.format("[%s, %s], ", remoteUserInfo.channelId, remoteUserInfo.userId));
        }
        // trim removes only whitespace, so the logged list ends with a comma.
        AlivcLog.i("AlivcRTCEngineProxy", "[OnlineRemoteUser][ALL]: " + builder.toString().trim());
    }

    private void logRemotePlayInfos() {
        StringBuilder builder = new StringBuilder();
        for (PlayInfo playInfo : remotePlayInfos) {
            if (playInfo == null) {
                continue;
            }
            builder.append(String.format("[%s, %s, %s, %s], ",
                    playInfo.channelId,
                    playInfo.userId,
                    playInfo.videoStreamType,
                    playInfo.audioStreamType
            ));
        }
        AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][ALL]: " + builder.toString().trim());
    }

    /**
     * Registered listeners answer audioFrameObserver's local hooks; destroy clears the group.
     */
    public void addAudioFrameListener(AlivcLivePushAudioFrameListener listener) {
        audioFrameListeners.register(listener);
    }

    // video configurations related

    private void setupCameraCapture() {
        // The camera is rear only when pushConfig's camera id equals the back camera id; any other
        // value selects front. Without pushConfig the capture config keeps its defaults.
        if (!isEngineReady()) {
            return;
        }

        AliRtcEngine.AliEngineCameraCapturerConfiguration configuration = new AliRtcEngine.AliEngineCameraCapturerConfiguration();
        if (pushConfig != null) {
            configuration.preference = EngineConverter.toCaptureOutputPreference(pushConfig.getCameraCaptureOutputPreference());
            configuration.cameraDirection = pushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId() ? AliRtcEngine.AliRtcCameraDirection.CAMERA_REAR : AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "setCameraCaptureConfigureInternal: [" + configuration.preference + "][" + configuration.cameraDirection + "]");
        rtcEngine.setCameraCapturerConfiguration(configuration);

        // video compatibility mode
        String jsonString = EngineConverter.toCodecDowngradeParam(pushConfig.isEnableVideoCodecDowngrade());
        int ret = rtcEngine.setParameter(jsonString);
        // The value is read back from the engine only for the log, showing what was actually
        // applied.
        String curValue = rtcEngine.getParameter(EngineConverter.codecDowngradeKey());
        AlivcLog.i("AlivcRTCEngineProxy", "setVideoCodecDowngrade: [end][" + jsonString + "][" + ret + "][" + curValue + "]");
    }

    /**
     * RTS entries need no joined channel. View setup is posted to the main thread, then the engine
     * subscribes with the RTS URL and user id; playing state changes later in
     * onSubscribeStreamByRtsUrlResult.
     */
    private int subscribeByRtsUrl(PlayInfo playInfo) {
        if (!isValidPlayInfo(playInfo)) {
            return -1;
        }
        if (!isEngineReady()) {
            return -1;
        }
        updatePlayView(playInfo);
        return rtcEngine.SubscribeStreamByRtsUrl(playInfo.rtsUrl, playInfo.userId);
    }

    /**
     * Builds the encoder configuration from pushConfig and stores it in encoderConfig, which the
     * update methods later change and apply again.
     */
    private void setupVideoEncoder() {
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return;
        }
        if (!isEngineReady()) {
            return;
        }

        int width = pushConfig.getWidth();
        int height = pushConfig.getHeight();

        AliRtcEngine.AliEngineCameraCapturerConfiguration configuration = new AliRtcEngine.AliEngineCameraCapturerConfiguration();
        configuration.preference = EngineConverter.toCaptureOutputPreference(pushConfig.getCameraCaptureOutputPreference());
        // front and back cameras are set based on the push configuration
        configuration.cameraDirection = pushConfig.getCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK.getCameraId() ? AliRtcEngine.AliRtcCameraDirection.CAMERA_REAR : AliRtcEngine.AliRtcCameraDirection.CAMERA_FRONT;
        // Capture configuration is set again here with the same preference and direction as
        // setupCameraCapture.
        rtcEngine.setCameraCapturerConfiguration(configuration);
        AliRtcVideoEncoderConfiguration encoderConfiguration = new AliRtcVideoEncoderConfiguration();
        encoderConfiguration.dimensions = new AliRtcEngine.AliRtcVideoDimensions(width, height);
        encoderConfiguration.frameRate = pushConfig.getFps();
        encoderConfiguration.bitrate = pushConfig.getTargetVideoBitrate();
        encoderConfiguration.minBitrate = pushConfig.getMinVideoBitrate();
        // The GOP value is scaled by 1000 for keyFrameInterval; for example 2 gives 2000.
        encoderConfiguration.keyFrameInterval = pushConfig.getVideoEncodeGop() * 1000;
        encoderConfiguration.mirrorMode = pushConfig.isPushMirror() ? AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeEnabled : AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
        // Portrait preview selects fixed-portrait encoding; every other orientation value selects
        // fixed landscape.
        encoderConfiguration.orientationMode = pushConfig.getPreviewOrientation() == AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT.getOrientation() ? AliRtcEngine.AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeFixedPortrait : AliRtcEngine.AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeFixedLandscape;
        encoderConfig = encoderConfiguration;
        applyVideoEncoderConfig();
    }

    /**
     * Subscribe an interactive live streaming user
     */
    private int subscribeCoStreamingUser(PlayInfo playInfo) {
        // Requires a joined channel; otherwise the entry is marked awaitingPush,
        // onJoinChannelResult subscribes it later, and -1 is returned. The return value is the
        // engine's subscribe code.
        if (!isValidPlayInfo(playInfo)) {
            return -1;
        }
        if (!isEngineReady() || !ensurePushing()) {
            // if this user's streaming has not been pushed, it will be subscribed after publishing
            AlivcLog.w("AlivcRTCEngineProxy", "Current user has not entered the room yet, waiting for stream pushing before pulling the stream.");
            playInfo.setAwaitingPush(true);
            return -1;
        }

        // Cleared before subscribing so that a later join does not subscribe the same entry a
        // second time.
        playInfo.setAwaitingPush(false);
        updatePlayView(playInfo);
        boolean peerPlaying = hasPeerStream(playInfo);
        // For example a screen entry with its camera peer playing asks for video Both and the
        // combined audio of both entries; with no peer playing it asks for the screen track and
        // this entry's audio only.
        AliRtcVideoTrack videoTracks = peerPlaying ? AliRtcVideoTrack.AliRtcVideoTrackBoth : EngineConverter.toRtcVideoTrack(playInfo.videoStreamType);
        AliRtcAudioTrack audioTracks = EngineConverter.toRtcAudioTrack(peerPlaying ? getCombinedAudioStreamType(playInfo) : playInfo.audioStreamType);
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeCoStreamingUser: [" + channelId + ":" + playInfo.channelId + "][" + playInfo.userId + "][" + audioTracks + "][" + videoTracks + "]");
        // Users in our own channel go through subscribeRemoteMediaStream; users of another channel
        // go through the cross-channel call with its final flag true.
        if (TextUtils.equals(channelId, playInfo.channelId)) {
            return rtcEngine.subscribeRemoteMediaStream(playInfo.userId, videoTracks, audioTracks);
        }
        return rtcEngine.subscribeRemoteDestChannelStream(playInfo.channelId, playInfo.userId, videoTracks, audioTracks, true);
    }

    /**
     * Restarts polling: any running executor is shut down first, then a new one reads position and
     * duration every 30 ms from time zero and sends them as onBGMProgress.
     */
    private void startBgmProgressTimer() {
        stopBgmProgressTimer();

        bgmProgressExecutor = Executors.newScheduledThreadPool(8);
        bgmProgressExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Polling does nothing once the engine is gone, even if the executor still runs.
                if (rtcEngine == null) {
                    return;
                }
                final long position = rtcEngine.getAudioAccompanyCurrentPosition();
                final long duration = rtcEngine.getAudioAccompanyDuration();
                pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
                    @Override
                    public void accept(PushListener listener) {
                        listener.onBGMProgress(position, duration);
                    }
                });
            }
        }, 0, 30, TimeUnit.MILLISECONDS);
    }

    /**
     * Shuts the poller down, waits up to 1000 microseconds, then forces shutdownNow; an interrupt
     * during the wait also forces it down.
     */
    private void stopBgmProgressTimer() {
        try {
            if (null != bgmProgressExecutor) {
                bgmProgressExecutor.shutdown();
                if (!bgmProgressExecutor.awaitTermination(1000, TimeUnit.MICROSECONDS)) {
                    bgmProgressExecutor.shutdownNow();
                }
                bgmProgressExecutor = null;
            }
        } catch (InterruptedException e) {
            if (null != bgmProgressExecutor) {
                bgmProgressExecutor.shutdownNow();
            }
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by play type; the result is only logged, so callers never see the engine's return
     * code from here.
     */
    private void subscribeRemoteStream(PlayInfo playInfo) {
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeRemoteStream: " + playInfo);
        int ret = -1;
        switch (playInfo.playType) {
            case CO_STREAMING_USER:
                ret = subscribeCoStreamingUser(playInfo);
                break;
            case RTS_URL:
                ret = subscribeByRtsUrl(playInfo);
                break;
            default:
                AlivcLog.w("AlivcRTCEngineProxy", "Unknown play type: " + playInfo.playType);
                break;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "subscribeRemoteStream: [end][" + ret + "]");
    }

    /**
     * Clears the view, then re-issues the user's subscription without this entry's tracks: with a
     * playing peer only the peer's video and audio remain, otherwise nothing is subscribed. RTS
     * entries stop by user id. Listeners then get synthetic Subscribed to NoSubscribe events with
     * zero elapsed time, and the entry is marked not playing.
     */
    private void unsubscribeRemoteStream(PlayInfo playInfo) {
        AlivcLog.i("AlivcRTCEngineProxy", "unsubscribeRemoteStream: " + playInfo);
        if (!isEngineReady() || !isValidPlayInfo(playInfo)) {
            return;
        }

        final String userId = playInfo.userId;
        final String channelId = playInfo.channelId;
        cleanVideoView(userId, playInfo.videoStreamType);

        int ret = -1;
        if (playInfo.playType == PlayType.CO_STREAMING_USER) {
            if (hasPeerStream(playInfo)) {
                AliRtcVideoTrack subVideoTracks = EngineConverter.toRtcVideoTrack(getPeerStreamType(playInfo));
                AliRtcAudioTrack subAudioTracks = EngineConverter.toRtcAudioTrack(getPeerAudioStreamType(playInfo));
                // this.channelId is our own channel; the local channelId holds the entry's
                // channel.
                if (TextUtils.equals(this.channelId, channelId)) {
                    ret = rtcEngine.subscribeRemoteMediaStream(userId, subVideoTracks, subAudioTracks);
                } else {
                    ret = rtcEngine.subscribeRemoteDestChannelStream(channelId, userId, subVideoTracks, subAudioTracks, true);
                }
            } else {
                if (TextUtils.equals(this.channelId, channelId)) {
                    ret = rtcEngine.subscribeRemoteMediaStream(userId, AliRtcVideoTrack.AliRtcVideoTrackNo, AliRtcAudioTrack.AliRtcAudioTrackNo);
                } else {
                    // Without a peer, the cross-channel call passes false as its final flag,
                    // unlike the subscribe paths.
                    ret = rtcEngine.subscribeRemoteDestChannelStream(channelId, userId, AliRtcVideoTrack.AliRtcVideoTrackNo, AliRtcAudioTrack.AliRtcAudioTrackNo, false);
                }
            }
        } else if (playInfo.playType == PlayType.RTS_URL) {
            ret = rtcEngine.StopSubscribeStreamByRtsUserId(userId);
        }
        AlivcLog.i("AlivcRTCEngineProxy", "unsubscribeRemoteStream: [end][" + ret + "]");

        // Removes the canvas view from the entry's container and clears awaitingPush, so a later
        // join does not subscribe this entry again.
        EngineConverter.clearContainer(playInfo.container, playInfo.canvas);
        playInfo.setAwaitingPush(false);
        // The synthetic video event uses the screen-share or camera callback to match this entry's
        // stream type; audio is always reported.
        if (playInfo.videoStreamType == AlivcLivePlayVideoStreamType.STREAM_SCREEN) {
            playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                @Override
                public void accept(PlayInfoListener listener) {
                    listener.onScreenShareSubscribeState(AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
                }
            });
        } else {
            playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
                @Override
                public void accept(PlayInfoListener listener) {
                    listener.onVideoSubscribeState(AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
                }
            });
        }
        playInfo.listeners.dispatch(new ListenerGroup.Notifier<PlayInfoListener>() {
            @Override
            public void accept(PlayInfoListener listener) {
                listener.onAudioSubscribeState(AliRtcSubscribeState.AliRtcStatsSubscribed, AliRtcSubscribeState.AliRtcStatsNoSubscribe, 0);
            }
        });
        notifyRemotePlayState(playInfo, false);
    }

    /**
     * Unsubscribes and forgets every remote entry before leaving, so no pending subscription
     * survives into a later join. onPushStopped comes later from onLeaveChannelResult.
     */
    private void stopPushToRtcRoom() {
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushToRTCRoom");

        for (PlayInfo info : remotePlayInfos) {
            if (info == null) {
                continue;
            }
            unsubscribeRemoteStream(info);
        }
        remotePlayInfos.clear();
        logRemotePlayInfos();

        // Audio and video publishing are switched off before leaveChannel.
        if (rtcEngine != null) {
            rtcEngine.publishLocalAudioStream(false);
            rtcEngine.publishLocalVideoStream(false);
            rtcEngine.leaveChannel();
        }

        // Online users are cleared here, not in the leave callback.
        remoteUsers.clear();
        logOnlineRemoteUsers();
    }

    /**
     * Uses the stored pushUrl, so a URL replaced by setPushUrlToken is the one stopped; the
     * outcome arrives in onStopPublishStreamByRtsUrlResult.
     */
    private void stopPushWithRtsUrl() {
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushWithRtsUrl: [" + pushUrl + "]");
        if (TextUtils.isEmpty(pushUrl)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push url");
            return;
        }
        if (!isEngineReady()) {
            return;
        }

        int ret = rtcEngine.StopPublishStreamByRtsUrl(pushUrl);
        AlivcLog.i("AlivcRTCEngineProxy", "stopPushWithRtsUrl: [end][" + ret + "][" + pushUrl + "]");
    }

    /**
     * Does nothing until setupVideoEncoder has produced encoderConfig, so audio-only sessions
     * ignore every video update.
     */
    private void applyVideoEncoderConfig() {
        if (rtcEngine != null && encoderConfig != null) {
            AlivcLog.i("AlivcRTCEngineProxy", "setVideoEncoderConfiguration: [" + EngineConverter.encoderConfigToString(encoderConfig) + "]");
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        }
    }

    /**
     * Returns -1 without an engine, otherwise the engine's code; initEngine also calls it when no
     * external stream is used.
     */
    public int setAudioProfile(AlivcLiveAudioProfileQualityMode qualityMode, AlivcAudioSceneModeEnum sceneMode) {
        int ret = -1;
        if (rtcEngine != null) {
            AliRtcAudioProfile profile = EngineConverter.toRtcAudioProfile(qualityMode);
            AliRtcAudioScenario scenario = EngineConverter.toRtcAudioScenario(sceneMode);
            AlivcLog.i("AlivcRTCEngineProxy", "setAudioProfileInternal: [" + profile + "][" + scenario + "]");
            ret = rtcEngine.setAudioProfile(profile, scenario);
        }
        return ret;
    }

    /**
     * Updates this session's live relay task. A null or empty mix list relays only our own camera
     * stream; otherwise a mix task is built from the normalized config, with one entry per layout
     * pane plus one audio-only entry per user with an AUDIO_VIDEO pane. The task id is the one
     * onPublishTaskStateChangedWithTaskId compares against.
     */
    public int setLiveMixTranscoding(final AlivcLiveTranscodingConfig config) {
        AlivcLog.i("AlivcRTCEngineProxy", "setLiveMixTranscodingConfig: " + config);
        if (!ensurePushing()) {
            return -1;
        }
        if (pushConfig == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid live push config");
            return -1;
        }

        boolean audioOnly = pushConfig.isAudioOnly();
        AliRtcLiveTranscodingParam param = new AliRtcLiveTranscodingParam();
        if (config == null || config.mixStreams == null || config.mixStreams.isEmpty()) {
            param.mixMode = AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingSINGLE;
            AliRtcLiveTranscodingSingleParam singleParam = new AliRtcLiveTranscodingSingleParam();
            singleParam.sourceType = AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingCamera;
            // In single mode, audio-only relays our audio stream and otherwise the original
            // stream.
            singleParam.streamType = audioOnly ? AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio : AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingOrigin;
            singleParam.userId = userId;
            param.singleParam = singleParam;
        } else {
            // Only the normalized copy is used below; the caller's config is not read again.
            final AlivcLiveTranscodingConfig transcodingConfig = EngineConverter.normalizeTranscodingConfig(config, pushConfig);

            param.mixMode = AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingMIX;
            AliRtcLiveTranscodingMixParam mixParam = new AliRtcLiveTranscodingMixParam();
            mixParam.mediaProcessMode = AliRtcEngine.AliRtcLiveTranscodingMediaProcessMode.AliRtcLiveTranscodingNormal;
            // Audio-only uses the mixed profile; otherwise the _16IN_1080P profile, whatever size
            // was requested.
            mixParam.taskProfile = audioOnly ? AliRtcLiveTranscodingTaskProfile.AliRtcLiveTranscoding_Profile_Mixed : AliRtcLiveTranscodingTaskProfile.AliRtcLiveTranscoding_Profile_16IN_1080P;
            mixParam.backgroundColor = transcodingConfig.backgroundColor;
            mixParam.cropMode = EngineConverter.toTranscodingCropMode(transcodingConfig.cropMode);
            AliRtcLiveTranscodingEncodeParam encodeParam = new AliRtcLiveTranscodingEncodeParam();
            encodeParam.audioSamplerate = EngineConverter.toTranscodingSampleRate(transcodingConfig.audioSampleRate);
            encodeParam.audioChannels = transcodingConfig.audioChannel.getChannelCount();
            // The bitrate is divided by 1000 and clamped between a floor that depends on the
            // channel count and 500. For example 96000 stereo gives 96, raised to 128; 96000 mono
            // stays 96; 800000 is cut to 500.
            int audioBitrate = transcodingConfig.audioBitrate / 1000;
            int audioBitrateLower = transcodingConfig.audioChannel ==
                    AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO ? 128 : 64;
            encodeParam.audioBitrate = Math.min(500, Math.max(audioBitrateLower, audioBitrate));
            if (!audioOnly) {
                encodeParam.videoWidth = transcodingConfig.videoWidth;
                encodeParam.videoHeight = transcodingConfig.videoHeight;
                encodeParam.videoFramerate = transcodingConfig.videoFPS.getFps();
                // The video bitrate is clamped to 1..10000 with no unit change. The GOP in frames
                // is the GOP value times the frame rate, capped at 60: 2 × 25 gives 50, 3 × 25
                // gives 75 cut to 60.
                encodeParam.videoBitrate = Math.max(Math.min(transcodingConfig.videoBitrate, 10000), 1);
                encodeParam.videoGop = Math.min(transcodingConfig.videoGOP.getGop() * encodeParam.videoFramerate, 60);
                // The mix codec follows the engine's current encoder: H265 when it encodes H265,
                // otherwise H264.
                encodeParam.videoCodec = rtcEngine.getVideoCodecType(AliRtcEngine.AliRtcVideoCodecKindType.AliRtcVideoCodecKind_Encoder) == AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatH265 ? AliRtcEngine.AliRtcLiveTranscodingVideoCodec.AliRtcLiveTranscodingVideoCodec_H265 : AliRtcEngine.AliRtcLiveTranscodingVideoCodec.AliRtcLiveTranscodingVideoCodec_H264;
            }
            mixParam.encodeParam = encodeParam;

            ArrayList<TranscodingUser> mixUsers = new ArrayList<>();
            for (AlivcLiveMixStream mixStream : transcodingConfig.mixStreams) {
                TranscodingUser user = new TranscodingUser();
                user.mUserId = mixStream.userId;
                user.sourceType = EngineConverter.toTranscodingSourceType(mixStream.mixSourceType);
                // camera + audio
                AliRtcEngine.AliRtcLiveTranscodingStreamType type;
                // An AUDIO_VIDEO stream is split into a separate audio entry plus a video pane;
                // the audio entry is added once per user, checked against the entries already
                // collected. For example two AUDIO_VIDEO panes for u1 give one audio entry and two
                // video panes.
                if (mixStream.mixStreamType == AlivcLiveMixStreamType.AUDIO_VIDEO) {
                    boolean shouldAddAudio = true;
                    for (TranscodingUser transcodingUser : mixUsers) {
                        if (TextUtils.equals(transcodingUser.getUserId(), mixStream.userId)
                                && transcodingUser.streamType == AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio) {
                            shouldAddAudio = false;
                            break;
                        }
                    }
                    if (shouldAddAudio) {
                        TranscodingUser audioUser = new TranscodingUser();
                        audioUser.mUserId = mixStream.userId;
                        audioUser.streamType = AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio;
                        mixUsers.add(audioUser);
                    }
                    type = AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingVideo;
                } else {
                    type = EngineConverter.toTranscodingStreamType(mixStream.mixStreamType);
                }
                user.streamType = type;
                // Layout fields are set only for non-audio entries; audio entries keep the
                // TranscodingUser defaults.
                if (user.streamType != AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio) {
                    user.x = mixStream.x;
                    user.y = mixStream.y;
                    user.zOrder = mixStream.zOrder;
                    user.width = mixStream.width;
                    user.height = mixStream.height;
                }
                String url = mixStream.backgroundImageUrl;
                // A background image fills the pane at full opacity and shows only while the pane
                // has no video; it sits at 0,0 with zOrder 0 and takes the pane's size.
                if (!TextUtils.isEmpty(url)) {
                    TranscodingImage image = new TranscodingImage();
                    image.setUrl(url);
                    image.setAlpha(1f);
                    image.setDisplay(TranscodingImage.DisplayType.WHEN_NO_VIDEO);
                    image.setX(0);
                    image.setY(0);
                    image.setWidth(mixStream.width);
                    image.setHeight(mixStream.height);
                    image.setZorder(0);
                    user.images = Collections.singletonList(image);
                }
                mixUsers.add(user);
            }
            mixParam.users = mixUsers;
            param.mixParam = mixParam;

            // Each pane is logged once with its final layout, after all entries are built.
            for (TranscodingUser mixUser : mixUsers) {
                if (mixUser == null) {
                    continue;
                }
                AlivcLog.i("AlivcRTCEngineProxy", "[Pane][ADD]: [" + mixUser.getUserId() + "][" + mixUser.sourceType + "][" + mixUser.streamType + "][" + mixUser.x + ", " + mixUser.y + ", " + mixUser.zOrder + ", " + mixUser.width + "x" + mixUser.height + "]");
            }
        }

        String taskId = EngineConverter.buildTaskId(appId, this.channelId, userId, pushConfig != null && pushConfig.isAudioOnly());
        // The engine's return code goes back to the caller; a later Update status confirms the
        // change through onUpdateLiveMixTranscodingConfig.
        int ret = rtcEngine.updatePublishLiveStreamWithTaskId(taskId, param);
        AlivcLog.i("AlivcRTCEngineProxy", "setLiveMixTranscodingConfig: [end][" + ret + "][" + taskId + "]");
        return ret;
    }

    /**
     * Registers the listener under userId before asking the engine, so onSnapshotComplete can find
     * it; only one listener per user is kept.
     */
    public int takeSnapshot(String userId, AlivcLivePlayVideoStreamType streamType, AlivcSnapshotListener listener) {
        if (!ensurePushing()) {
            return -1;
        }
        snapshotListeners.put(userId, listener);
        int ret = rtcEngine.snapshotVideo(userId, EngineConverter.toRtcVideoTrack(streamType));
        AlivcLog.i("AlivcRTCEngineProxy", "snapshot: [end][" + ret + "][" + userId + "][" + streamType + "]");
        return ret;
    }

    /**
     * Builds a canvas around a new render SurfaceView with a translucent pixel format; zOrderOnTop
     * sets both on-top and media-overlay ordering. Returns null, with a logged reason, when the
     * engine, the context or the surface is missing.
     */
    public AliRtcEngine.AliRtcVideoCanvas createCanvas(Context context, boolean zOrderOnTop, AliRtcEngine.AliRtcRenderMode renderMode, AliRtcRenderMirrorMode mirrorMode, AliRtcRotationMode rotationMode) {
        AlivcLog.i("AlivcRTCEngineProxy", "[UI] createCanvas: [" + zOrderOnTop + "]");
        if (!isEngineReady()) {
            return null;
        }

        String errorMessage;
        do {
            if (context == null) {
                errorMessage = "[UI] invalid context";
                break;
            }
            // create canvas
            AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
            SurfaceView surfaceView = rtcEngine.createRenderSurfaceView(context);
            if (surfaceView == null) {
                errorMessage = "[UI] invalid surfaceView";
                break;
            }
            // A translucent format lets views beneath the surface show through transparent pixels.
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            canvas.view = surfaceView;
            surfaceView.setZOrderOnTop(zOrderOnTop);
            surfaceView.setZOrderMediaOverlay(zOrderOnTop);

            canvas.backgroundColor = 0;
            canvas.renderMode = renderMode;
            canvas.mirrorMode = mirrorMode;
            canvas.rotationMode = rotationMode;
            return canvas;
        } while (false);

        AlivcLog.e("AlivcRTCEngineProxy", errorMessage);
        return null;
    }

    /**
     * Set external streaming id
     */
    public void setExternalAudioStreamId(int streamId) {
        // Overwrites the id from initEngine; getExternalAudioStreamId returns whichever was set
        // last.
        this.externalAudioStreamId = streamId;
    }

    // Below are methods related to basic operations, like init, destroy, update

    public void setupEngineWithConfig(Context context, AlivcLivePushConfig pushConfig) {
        // Only the first call takes effect while an engine exists; later calls keep the old config
        // and engine. The context is stored because updatePlayView builds canvases with it.
        AlivcLog.i("AlivcRTCEngineProxy", "setupEngineWithConfig: " + pushConfig);
        if (rtcEngine != null) {
            AlivcLog.w("AlivcRTCEngineProxy", "rtc engine already exists!");
            return;
        }
        if (context == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid context");
            return;
        }
        this.pushConfig = pushConfig;
        this.context = context;
        initEngine(context);
    }

    /**
     * Only fields with usable values overwrite encoderConfig: a non-null resolution or GOP,
     * positive bitrates or fps; zero or negative values keep the old setting. Ignored before
     * setupVideoEncoder has run.
     */
    public void updateVideoConfig(AlivcLivePushVideoConfig videoConfig) {
        if (videoConfig == null) {
            return;
        }
        if (encoderConfig == null) {
            return;
        }

        // Video configs
        if (videoConfig.resolution != null) {
            // Sizes come from the interactive-mode resolution tables.
            int width = AlivcResolutionEnum.getResolutionWidth(videoConfig.resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
            int height = AlivcResolutionEnum.getResolutionHeight(videoConfig.resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
            encoderConfig.dimensions = new AliRtcEngine.AliRtcVideoDimensions(width, height);
        }
        if (videoConfig.targetBitrate > 0) {
            encoderConfig.bitrate = videoConfig.targetBitrate;
        }
        if (videoConfig.minBitrate > 0) {
            encoderConfig.minBitrate = videoConfig.minBitrate;
        }
        if (videoConfig.fps > 0) {
            encoderConfig.frameRate = videoConfig.fps;
        }
        if (videoConfig.gop != null) {
            // Same scaling by 1000 as setupVideoEncoder.
            encoderConfig.keyFrameInterval = videoConfig.gop.getGop() * 1000;
        }

        applyVideoEncoderConfig();
    }

    /**
     * Unlike updateVideoConfig, this also resets both bitrates to the resolution's
     * interactive-mode defaults, replacing values set earlier by setTargetVideoBitrate or
     * setMinVideoBitrate.
     */
    public void changeVideoResolution(AlivcResolutionEnum resolution) {
        AlivcLog.i("AlivcRTCEngineProxy", "changeVideoResolution: " + resolution);
        if (encoderConfig == null) {
            return;
        }
        encoderConfig.dimensions = new AliRtcEngine.AliRtcVideoDimensions(AlivcResolutionEnum.getResolutionWidth(resolution, AlivcLiveMode.AlivcLiveInteractiveMode),
                AlivcResolutionEnum.getResolutionHeight(resolution, AlivcLiveMode.AlivcLiveInteractiveMode));
        encoderConfig.bitrate = AlivcResolutionEnum.getTargetBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
        encoderConfig.minBitrate = AlivcResolutionEnum.getMinBitrate(resolution, AlivcLiveMode.AlivcLiveInteractiveMode);
        applyVideoEncoderConfig();
    }

    /**
     * Listeners stay registered until destroy clears the group.
     */
    public void addPushListener(PushListener listener) {
        pushListeners.register(listener);
    }

    /**
     * Replaces camera video with a still image: decodes the file, copies its pixels, disables the
     * camera, switches the camera track to an external source, feeds the image and sends
     * onPushPaused. Not available when the main stream is external; a missing or undecodable file
     * only logs.
     */
    public void addPushImage(String imagePath) {
        AlivcLog.i("AlivcRTCEngineProxy", "addPushImage: " + imagePath);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (pushConfig != null && pushConfig.isExternMainStream()) {
            return;
        }
        if (!isEngineReady()) {
            return;
        }

        File imageFile = new File(imagePath);
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        if (!imageFile.isFile() || !imageFile.exists() || image == null) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid image file");
            return;
        }
        // The buffer is sized by getByteCount, so copyPixelsToBuffer fills it exactly; its array
        // is handed to the engine declared as RGBA.
        ByteBuffer pixels = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(pixels);

        // Disabling the camera also stores localVideoEnabled false, so it stays off after a later
        // join until removePushImage.
        enableLocalVideo(false);
        rtcEngine.setExternalVideoSource(true, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        AliRtcRawDataFrame dataFrame = new AliRtcRawDataFrame(pixels.array(), AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA, image.getWidth(), image.getHeight());
        rtcEngine.setExternalImageData(dataFrame, AliRtcVideoTrack.AliRtcVideoTrackCamera);
        pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
            @Override
            public void accept(PushListener listener) {
                listener.onPushPaused();
            }
        });
    }

    /**
     * Destroys only when no RTS push is active (unless clearState clears that first) and no entry
     * is waiting for a push; otherwise the engine is kept for that pending use.
     */
    public void destroyIfNeeded(boolean clearState) {
        AlivcLog.i("AlivcRTCEngineProxy", "destroyIfNeed: [" + clearState + "]");
        if (clearState) {
            rtsPushActive = false;
        }
        if (rtsPushActive) {
            return;
        }
        for (PlayInfo playInfo : remotePlayInfos) {
            if (playInfo == null) {
                continue;
            }
            // One waiting entry is enough to keep everything alive, because onJoinChannelResult
            // still has to subscribe it.
            if (playInfo.awaitingPush) {
                return;
            }
        }
        destroy();
    }

    /**
     * Returns true once the start call is issued; the engine's return code is not checked, and
     * results arrive through onMediaRecordEvent. An invalid or null config returns false.
     */
    public boolean startLocalRecord(AlivcLiveLocalRecordConfig recordConfig) {
        if (!isEngineReady()) {
            return false;
        }
        if (recordConfig == null || !recordConfig.isValid()) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid local record config");
            return false;
        }

        AliRtcEngine.AliRtcRecordAudioConfig audioConfig = new AliRtcEngine.AliRtcRecordAudioConfig();
        // Both external capture and render PCM are recorded; video reuses the push encoder with
        // default quality.
        audioConfig.externalPcmCaptureRecording = audioConfig.externalPcmRenderRecording = true;
        audioConfig.sampleRate = EngineConverter.toRecordSampleRate(recordConfig.audioSampleRate);
        audioConfig.quality = EngineConverter.toRecordAudioQuality(recordConfig.audioQuality);

        AliRtcEngine.AliRtcRecordVideoConfig videoConfig = new AliRtcEngine.AliRtcRecordVideoConfig();
        videoConfig.quality = AliRtcEngine.AliRtcVideoQuality.AliRtcVideoQualityDefault;
        videoConfig.encodeMode = AliRtcEngine.AliRtcRecordVideoEncodeMode.AliRtcRecordReusingEncoderMode;

        AliRtcEngine.AliRtcRecordType recordType = EngineConverter.toRecordType(recordConfig.streamType);
        AliRtcEngine.AliRtcRecordFormat recordFormat = EngineConverter.toRecordFormat(recordConfig.mediaFormat);
        rtcEngine.startRecord(recordType, recordFormat, recordConfig.storagePath, audioConfig, videoConfig, recordConfig.maxSize, recordConfig.maxDuration);
        return true;
    }

    /**
     * Returns -1 without an engine. localVideoEnabled is stored whatever the engine returns,
     * because onJoinChannelResult reapplies it.
     */
    public int enableLocalVideo(boolean enable) {
        if (!isEngineReady()) {
            return -1;
        }
        int ret = rtcEngine.enableLocalVideo(enable);
        AlivcLog.i("AlivcRTCEngineProxy", "enableLocalVideo: [end][" + ret + "][" + localVideoEnabled + "->" + enable + "]");
        localVideoEnabled = enable;
        return ret;
    }

    /**
     * Ignored before setupVideoEncoder; otherwise applied immediately.
     */
    public void setMinVideoBitrate(int minBitrate) {
        AlivcLog.i("AlivcRTCEngineProxy", "setMinVideoBitrate: " + minBitrate);
        if (encoderConfig != null) {
            encoderConfig.minBitrate = minBitrate;
            applyVideoEncoderConfig();
        }
    }

    /**
     * Returns -1 without an engine; the result is logged either way.
     */
    public int setPlayoutVolume(int volume) {
        int ret = -1;
        if (rtcEngine != null) {
            ret = rtcEngine.setPlayoutVolume(volume);
        }
        AlivcLog.i("AlivcRTCEngineProxy", "setPlayoutVolume: [end][" + ret + "][" + volume + "]");
        return ret;
    }

    /**
     * Order matters: stop the BGM poller, stop pushing while the engine still exists, destroy the
     * engine, then reset the fields. remotePlayInfos and remoteUsers are emptied only when
     * stopPush found an active session; rtsPushActive and rtsPublished are not reset here.
     */
    public void destroy() {
        AlivcLog.i("AlivcRTCEngineProxy", "destroy");
        stopBgmProgressTimer();
        stopPush();

        // destroy engine
        destroyEngine();

        // reset properties
        pushConfig = null;
        encoderConfig = null;
        context = null;
        appId = null;
        channelId = null;
        userId = null;
        pushUrl = null;
        pushing = false;
        channelJoined = false;
        reconnecting = false;
        networkPoor = false;
        localVideoEnabled = true;
        localAudioStats = null;
        localVideoStats = null;
        externalAudioStreamId = -1;

        // Listener groups are cleared last, so they must be registered again after the next
        // setupEngineWithConfig.
        pushListeners.clear();
        audioFrameListeners.clear();
        snapshotListeners.clear();
    }

    /**
     * Refreshes the auth from a new URL; pushUrl is replaced only when the engine returns 0, so
     * stopPushWithRtsUrl keeps the old URL after a refused refresh.
     */
    public void setPushUrlToken(String pushUrl) {
        AlivcLog.i("AlivcRTCEngineProxy", "refreshPushURLToken: [" + pushUrl + "]");
        if (TextUtils.isEmpty(pushUrl)) {
            AlivcLog.e("AlivcRTCEngineProxy", "invalid push url");
            return;
        }
        if (!isEngineReady()) {
            return;
        }
        AliRtcAuthInfo authInfo = EngineConverter.toRtcAuthInfo(pushUrl);
        int ret = rtcEngine.refreshAuthInfo(authInfo);
        if (ret == 0) {
            this.pushUrl = pushUrl;
        }
        AlivcLog.i("AlivcRTCEngineProxy", "refreshPushURLToken: [end][" + ret + "][" + pushUrl + "]");
    }

    /**
     * Ignored before setupVideoEncoder; the new mirror mode applies to the encoded stream.
     */
    public void setMirrorMode(boolean mirrorMode) {
        if (encoderConfig != null) {
            encoderConfig.mirrorMode = mirrorMode ? AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeEnabled : AliRtcEngine.AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
            applyVideoEncoderConfig();
        }
    }

    /**
     * Ignored before setupVideoEncoder; changeVideoResolution later overwrites this value.
     */
    public void setTargetVideoBitrate(int targetVideoBitrate) {
        AlivcLog.i("AlivcRTCEngineProxy", "setTargetVideoBitrate: " + targetVideoBitrate);
        if (encoderConfig != null) {
            encoderConfig.bitrate = targetVideoBitrate;
            applyVideoEncoderConfig();
        }
    }

    /**
     * Null before setup and after destroy.
     */
    public AliRtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public int getExternalAudioStreamId() {
        return externalAudioStreamId;
    }

    /**
     * Refuses when already pushing, with an empty URL or without config, logging the reason.
     * Otherwise it stores pushUrl, resets the reconnect and poor-network latches, and starts RTS
     * publishing or a channel join; both finish asynchronously.
     */
    public void startPush(String pushUrl) {
        String reason = "";
        do {
            if (isPushing()) {
                reason = "already pushed to this url";
                break;
            }
            if (TextUtils.isEmpty(pushUrl)) {
                reason = "invalid push url";
                break;
            }
            if (pushConfig == null) {
                reason = "invalid live push config";
                break;
            }
            this.pushUrl = pushUrl;
            reconnecting = false;
            networkPoor = false;
            // RTS mode publishes directly to the URL; otherwise the URL is parsed as room auth
            // info and joined.
            if (pushConfig.isEnableRTSForInteractiveMode()) {
                startPushWithRtsUrl(pushUrl);
            } else {
                joinRtcRoom(pushUrl);
            }
            return;
        } while (false);

        AlivcLog.e("AlivcRTCEngineProxy", reason);
    }

    public String getPushUrl() {
        return pushUrl;
    }

    // Below are methods related to play remote stream

    /**
     * Mute the specified remote user
     */
    public void muteRemoteAudio(PlayInfo playInfo) {
        // Mutes playback by user id, so the user's audio goes silent for both the camera and
        // screen entries; the subscription stays unchanged.
        if (!isValidPlayInfo(playInfo)) {
            return;
        }
        if (!isEngineReady()) {
            return;
        }
        rtcEngine.muteRemoteAudioPlaying(playInfo.userId, true);
    }

    /**
     * Pause video playing for the remote user
     */
    public void pauseVideoPlaying(PlayInfo playInfo) {
        // Stops this entry's video and keeps the combined audio. Without a playing peer it
        // subscribes no video. With one, this entry's own peerMuted flag, read through
        // isPeerMuted(peer), says whether the peer's video is paused: if not, only the peer's
        // track is kept; if so, no video. Then the peer is flagged so its own pause and resume
        // know this stream is paused.
        if (!isValidPlayInfo(playInfo)) {
            return;
        }
        if (!isEngineReady()) {
            return;
        }
        String remoteUserId = playInfo.userId;
        String channelId = playInfo.channelId;
        cleanVideoView(remoteUserId, playInfo.videoStreamType);
        // Audio is computed before the branches so every path keeps both entries' audio.
        AliRtcAudioTrack curAudioTrack = EngineConverter.toRtcAudioTrack(getCombinedAudioStreamType(playInfo));
        if (!hasPeerStream(playInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [single] " + playInfo);
            AliRtcVideoTrack curVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackNo;
            if (TextUtils.equals(this.channelId, channelId)) {
                rtcEngine.subscribeRemoteMediaStream(remoteUserId, curVideoTrack, curAudioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(channelId, remoteUserId, curVideoTrack, curAudioTrack, true);
            }
            return;
        }

        PlayInfo peerPlayInfo = findPeerPlayInfo(remoteUserId, playInfo.videoStreamType);
        if (peerPlayInfo == null) {
            return;
        }
        if (!isPeerMuted(peerPlayInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [peer][play] " + playInfo);
            AliRtcVideoTrack peerVideoTrack = EngineConverter.toRtcVideoTrack(peerPlayInfo.videoStreamType);
            if (TextUtils.equals(this.channelId, channelId)) {
                rtcEngine.subscribeRemoteMediaStream(remoteUserId, peerVideoTrack, curAudioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(channelId, remoteUserId, peerVideoTrack, curAudioTrack, true);
            }
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [peer][pause] " + playInfo);
            AliRtcVideoTrack curVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackNo;
            if (TextUtils.equals(this.channelId, channelId)) {
                rtcEngine.subscribeRemoteMediaStream(remoteUserId, curVideoTrack, curAudioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(channelId, remoteUserId, curVideoTrack, curAudioTrack, true);
            }
        }
        setPeerMuted(playInfo, true);
        AlivcLog.i("AlivcRTCEngineProxy", "pauseVideoPlaying: [end] " + playInfo);
    }

    /**
     * RTS mode trusts rtsPublished; room mode needs both the join callback and the engine's
     * isInCall. The cached pushing field is brought in line here and logged when it differed.
     */
    public boolean isPushing() {
        boolean pushed;
        if (pushConfig != null && pushConfig.isEnableRTSForInteractiveMode()) {
            pushed = rtsPublished;
        } else {
            pushed = channelJoined && (rtcEngine != null && rtcEngine.isInCall());
        }
        if (pushing != pushed) {
            AlivcLog.w("AlivcRTCEngineProxy", "currentPushStatus: [" + pushing + "->" + pushed + "]");
            pushing = pushed;
        }
        return pushed;
    }

    /**
     * Cancel muting for the remote user
     */
    public void unmuteRemoteAudio(PlayInfo playInfo) {
        if (!isValidPlayInfo(playInfo)) {
            return;
        }
        if (!isEngineReady()) {
            return;
        }
        rtcEngine.muteRemoteAudioPlaying(playInfo.userId, false);
    }

    /**
     * Counterpart of pauseVideoPlaying. Without a playing peer, or when the peer's video is not
     * paused, a normal subscribe restores Both or this track. When the peer is paused, only this
     * entry's track and the combined audio are requested, so the peer stays off. The peer's flag
     * is then cleared.
     */
    public void resumeVideoPlaying(PlayInfo playInfo) {
        if (!isValidPlayInfo(playInfo)) {
            return;
        }
        // if there is no peer playInfo(resume playing)
        if (!hasPeerStream(playInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [single] " + playInfo);
            subscribeRemoteStream(playInfo);
            return;
        }

        String remoteUserId = playInfo.userId;
        String channelId = playInfo.channelId;
        PlayInfo peerPlayInfo = findPeerPlayInfo(remoteUserId, playInfo.videoStreamType);
        if (peerPlayInfo == null) {
            return;
        }
        if (!isPeerMuted(peerPlayInfo)) {
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [peer][play] " + playInfo);
            subscribeRemoteStream(playInfo);
        } else {
            AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [peer][pause] " + playInfo);
            // The view is rebuilt here because this path bypasses subscribeRemoteStream, which
            // would otherwise do it.
            updatePlayView(playInfo);
            AliRtcVideoTrack curVideoTrack = EngineConverter.toRtcVideoTrack(playInfo.videoStreamType);
            AliRtcAudioTrack curAudioTrack = EngineConverter.toRtcAudioTrack(getCombinedAudioStreamType(playInfo));
            if (TextUtils.equals(this.channelId, channelId)) {
                rtcEngine.subscribeRemoteMediaStream(remoteUserId, curVideoTrack, curAudioTrack);
            } else {
                rtcEngine.subscribeRemoteDestChannelStream(channelId, remoteUserId, curVideoTrack, curAudioTrack, true);
            }
        }
        setPeerMuted(playInfo, false);
        AlivcLog.i("AlivcRTCEngineProxy", "resumeVideoPlaying: [end] " + playInfo);
    }

    /**
     * Adds the entry unless one exists for the same user and stream type, then subscribes the
     * object passed in even when it is a duplicate; the stored entry stays the older one. Returns
     * 0 for every valid entry, whatever the subscribe result.
     */
    public int startPlayWithPlayInfo(PlayInfo playInfo) {
        AlivcLog.i("AlivcRTCEngineProxy", "startPlayWithPlayInfo: " + playInfo);
        if (!isValidPlayInfo(playInfo)) {
            return -1;
        }

        PlayInfo existingInfo = findPlayInfo(playInfo.userId, playInfo.videoStreamType);
        if (existingInfo == null) {
            remotePlayInfos.add(playInfo);
            AlivcLog.i("AlivcRTCEngineProxy", "[RemotePlayInfo][ADD]: " + playInfo);
            logRemotePlayInfos();
        } else {
            AlivcLog.w("AlivcRTCEngineProxy", "found it already exists: " + existingInfo);
        }
        subscribeRemoteStream(playInfo);
        return 0;
    }

    /**
     * Undoes addPushImage: camera video back on (off in audio-only), external source off for the
     * camera track, onPushResumed sent. No state records whether an image was active, so it runs
     * either way.
     */
    public void removePushImage() {
        AlivcLog.i("AlivcRTCEngineProxy", "removePushImage");
        // if the main stream is injected manually, this method is invalid
        if (pushConfig != null && pushConfig.isExternMainStream()) {
            return;
        }
        if (!isEngineReady()) {
            return;
        }

        enableLocalVideo(!(pushConfig != null && pushConfig.isAudioOnly()));
        rtcEngine.setExternalVideoSource(false, false, AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto);
        pushListeners.dispatch(new ListenerGroup.Notifier<PushListener>() {
            @Override
            public void accept(PushListener listener) {
                listener.onPushResumed();
            }
        });
    }

    /**
     * Looked up by user id and stream type, so a different object with the same identity stops the
     * stored entry.
     */
    public void stopPlayWithPlayInfo(PlayInfo playInfo) {
        AlivcLog.i("AlivcRTCEngineProxy", "stopPlayWithPlayInfo: " + playInfo);
        if (!isValidPlayInfo(playInfo)) {
            return;
        }
        removeRemotePlayInfo(playInfo.userId, playInfo.videoStreamType);
    }

    /**
     * Without an engine nothing happens; otherwise recording stops whether or not one was running.
     */
    public void stopLocalRecord() {
        if (!isEngineReady()) {
            return;
        }
        rtcEngine.stopRecord();
    }

    /**
     * Returns at once when isPushing is false. Local recording stops before unpublishing or
     * leaving, and the session flags are reset immediately rather than in the leave or stop
     * callbacks.
     */
    public void stopPush() {
        if (!isPushing()) {
            return;
        }

        // stop local recording first
        stopLocalRecord();

        // The stop path follows the same RTS-or-room choice as startPush.
        if (pushConfig != null && pushConfig.isEnableRTSForInteractiveMode()) {
            stopPushWithRtsUrl();
        } else {
            stopPushToRtcRoom();
        }
        pushing = false;
        channelJoined = false;
        rtsPublished = false;
        reconnecting = false;
        networkPoor = false;
        localVideoEnabled = true;
    }

    /**
     * Posted to the main thread because it creates and attaches views. With no container the
     * user's remote view is cleared; otherwise the old canvas is removed, a new one built from the
     * play config is attached at full size, and it is bound to the user's track.
     */
    public void updatePlayView(final PlayInfo playInfo) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlivcLog.i("AlivcRTCEngineProxy", "[UI] updatePlayView: [" + playInfo + "]");
                if (!isEngineReady()) {
                    return;
                }
                if (!isValidPlayInfo(playInfo)) {
                    return;
                }

                AlivcLivePlayConfig playConfig = playInfo.playConfig;
                if (playConfig == null) {
                    AlivcLog.e("AlivcRTCEngineProxy", "[UI] play config is null");
                    return;
                }

                FrameLayout container = playInfo.container;
                // A null container means the caller wants no video shown, so the remote view is
                // unbound.
                if (container == null) {
                    // if no container, clean the view
                    cleanVideoView(playInfo.userId, playInfo.videoStreamType);
                } else {
                    // remove the old canvas and remove old sub canvas
                    EngineConverter.clearContainer(container, playInfo.canvas);
                    // create corresponding display canvas
                    AliRtcEngine.AliRtcVideoCanvas canvas = createCanvas(context,
                            playInfo.overlay,
                            EngineConverter.toRtcRenderMode(playConfig.renderMode),
                            playConfig.isMirror
                                    ? AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllEnabled
                                    : AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront,
                            EngineConverter.toRtcRotationMode(playConfig.rotationMode)
                    );
                    // createCanvas returns null without an engine, context or surface; the
                    // container is then left empty.
                    if (canvas == null || canvas.view == null) {
                        AlivcLog.e("AlivcRTCEngineProxy", "[UI] invalid video canvas, [" + canvas + "]");
                        return;
                    }
                    // Stored so the next update or unsubscribe can remove this canvas from the
                    // container.
                    playInfo.canvas = canvas;
                    container.addView(canvas.view, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    ));
                    AlivcLog.i("AlivcRTCEngineProxy", "[UI][ADD][SUB]: [" + playInfo.container + "][" + canvas.view + "]");
                    // both must be updated
                    AliRtcVideoTrack videoTracks = EngineConverter.toRtcVideoTrack(playInfo.videoStreamType);
                    // Binding null first detaches any earlier canvas for this track before the new
                    // one is set.
                    rtcEngine.setRemoteViewConfig(null, playInfo.userId, videoTracks);
                    rtcEngine.setRemoteViewConfig(canvas, playInfo.userId, videoTracks);
                }
            }
        });
    }
}

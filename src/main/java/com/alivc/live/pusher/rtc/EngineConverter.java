/*
 * Translates between the live pusher's and player's own types and the RTC engine's, one static
 * method per conversion, with no state beyond two constant strings. Most enum mappings return null
 * for null input and send every value they don't name to one default, so a new value on either
 * side lands on that default. Besides enums it builds engine strings: creation extras as JSON, the
 * codec downgrade parameter and its key, task ids and a readable encoder description. It also
 * parses a push URL into auth info and fills an unset transcoding layout from the push config.
 */
package com.alivc.live.pusher.rtc;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alivc.live.annotations.AlivcLiveAudioProfileQualityMode;
import com.alivc.live.annotations.AlivcLiveConnectionStatus;
import com.alivc.live.annotations.AlivcLiveConnectionStatusChangeReason;
import com.alivc.live.annotations.AlivcLiveNetworkQuality;
import com.alivc.live.player.AlivcLivePlayConfig;
import com.alivc.live.player.annotations.AlivcLivePlayAudioStreamType;
import com.alivc.live.player.annotations.AlivcLivePlayVideoStreamType;
import com.alivc.live.pusher.AlivcAudioChannelEnum;
import com.alivc.live.pusher.AlivcAudioSampleRateEnum;
import com.alivc.live.pusher.AlivcAudioSceneModeEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLiveLocalRecordConfig;
import com.alivc.live.pusher.AlivcLiveMixStream;
import com.alivc.live.pusher.AlivcLiveMixStreamType;
import com.alivc.live.pusher.AlivcLivePublishState;
import com.alivc.live.pusher.AlivcLivePushAudioFrame;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushVideoFrame;
import com.alivc.live.pusher.AlivcLiveTranscodingConfig;
import com.alivc.live.pusher.AlivcVideoEncodeGopEnum;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.utils.AlivcLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain conversions between the live pusher's types and the RTC engine's, and the strings the
 * proxy hands the engine.
 */
final class EngineConverter {
    /**
     * Both halves feed toCodecDowngradeParam and codecDowngradeKey, so the parameter written and
     * the key read back always name the same setting.
     */
    private static final String CODEC_DOWNGRADE_GROUP = "video";
    private static final String CODEC_DOWNGRADE_NAME = "enable_codec_downgrade";

    /**
     * Never instantiated; every member is static.
     */
    private EngineConverter() {
    }

    /**
     * The device exception's own code and the message become the push error.
     */
    static AlivcLivePushError toLivePushError(AliRtcEngine.AliRtcEngineLocalDeviceExceptionType exceptionType, String msg) {
        // A null type gives code -1; the message is passed through unchanged, null included.
        int code = exceptionType == null ? -1 : exceptionType.getValue();
        return new AlivcLivePushError(code, msg);
    }

    static AlivcLivePublishState toLivePublishState(AliRtcEngine.AliRtcPublishState state) {
        // Only a published state maps to PUBLISHED and every other engine state becomes
        // NO_PUBLISH, while null stays null so a caller can tell no state from not publishing.
        if (state == null) {
            return null;
        }
        switch (state) {
            case AliRtcStatsPublished:
                return AlivcLivePublishState.PUBLISHED;
            default:
                return AlivcLivePublishState.NO_PUBLISH;
        }
    }

    static AlivcLiveConnectionStatus toLiveConnectionStatus(AliRtcEngine.AliRtcConnectionStatus status) {
        if (status == null) {
            return null;
        }
        // Connected, reconnecting and failed map one to one; any other status reports
        // DISCONNECTED.
        switch (status) {
            case AliRtcConnectionStatusConnected:
                return AlivcLiveConnectionStatus.CONNECTED;
            case AliRtcConnectionStatusReconnecting:
                return AlivcLiveConnectionStatus.RECONNECTING;
            case AliRtcConnectionStatusFailed:
                return AlivcLiveConnectionStatus.FAILED;
            default:
                return AlivcLiveConnectionStatus.DISCONNECTED;
        }
    }

    static AlivcLiveConnectionStatusChangeReason toLiveConnectionReason(AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {
        if (reason == null) {
            return null;
        }
        // Only the two failure reasons are told apart; any other reason reports JOIN_SUCCESS.
        switch (reason) {
            case AliRtcConnectionChangedNetworkInterrupted:
                return AlivcLiveConnectionStatusChangeReason.NETWORK_INTERRUPTED;
            case AliRtcConnectionChangedReconnectFailed:
                return AlivcLiveConnectionStatusChangeReason.RECONNECT_FAILED;
            default:
                return AlivcLiveConnectionStatusChangeReason.JOIN_SUCCESS;
        }
    }

    static AlivcLiveNetworkQuality toLiveNetworkQuality(AliRtcEngine.AliRtcNetworkQuality quality) {
        if (quality == null) {
            return null;
        }
        // Four levels map by name; any other level falls to VERY_BAD.
        switch (quality) {
            case AliRtcNetworkExcellent:
                return AlivcLiveNetworkQuality.EXCELLENT;
            case AliRtcNetworkGood:
                return AlivcLiveNetworkQuality.GOOD;
            case AliRtcNetworkPoor:
                return AlivcLiveNetworkQuality.POOR;
            case AliRtcNetworkBad:
                return AlivcLiveNetworkQuality.BAD;
            default:
                return AlivcLiveNetworkQuality.VERY_BAD;
        }
    }

    /**
     * The same inputs always give the same id: the engine reports the task's state under it.
     */
    static String buildTaskId(String appId, String channelId, String userId, boolean audioOnly) {
        // Null parts count as empty. For example ("app1", "room1", "host1", false) gives
        // "app1_room1_host1_video", and (null, "room1", null, true) gives "_room1__audio".
        return (appId == null ? "" : appId) + "_" + (channelId == null ? "" : channelId) + "_"
                + (userId == null ? "" : userId) + (audioOnly ? "_audio" : "_video");
    }

    static AlivcLivePlayVideoStreamType toPlayStreamType(AliRtcEngine.AliRtcVideoTrack videoTrack) {
        // Only camera and screen tracks have a play stream type; any other track, or null, gives
        // null.
        if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            return AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        }
        if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            return AlivcLivePlayVideoStreamType.STREAM_SCREEN;
        }
        return null;
    }

    static AlivcLivePlayVideoStreamType toPlayStreamType(AliRtcEngine.AliRtcVideoSourceType sourceType) {
        // Same outcome as the track overload, decided by the source type: camera and screen share
        // map, anything else gives null.
        if (sourceType == AliRtcEngine.AliRtcVideoSourceType.AliRtcVideoSourceCamera) {
            return AlivcLivePlayVideoStreamType.STREAM_CAMERA;
        }
        if (sourceType == AliRtcEngine.AliRtcVideoSourceType.AliRtcVideoSourceScreenShare) {
            return AlivcLivePlayVideoStreamType.STREAM_SCREEN;
        }
        return null;
    }

    static AliRtcEngine.AliRtcVideoTrack toRtcVideoTrack(AlivcLivePlayVideoStreamType streamType) {
        // This direction never returns null: an unknown or null stream type becomes the no-track
        // value.
        if (streamType == AlivcLivePlayVideoStreamType.STREAM_CAMERA) {
            return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
        }
        if (streamType == AlivcLivePlayVideoStreamType.STREAM_SCREEN) {
            return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
        }
        return AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
    }

    static AliRtcEngine.AliRtcAudioTrack toRtcAudioTrack(AlivcLivePlayAudioStreamType streamType) {
        // Mic and dual map across; anything else, null included, becomes the no-track value.
        if (streamType == AlivcLivePlayAudioStreamType.STREAM_MIC) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic;
        }
        if (streamType == AlivcLivePlayAudioStreamType.STREAM_DUAL) {
            return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackDual;
        }
        return AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo;
    }

    static AlivcLivePushVideoFrame toPushVideoFrame(AliRtcEngine.AliRtcVideoSample sample) {
        if (sample == null) {
            return null;
        }
        AlivcLivePushVideoFrame frame = new AlivcLivePushVideoFrame();
        // The byte array is shared, not copied, so the frame and the sample see each other's
        // changes; the engine's timeStamp field becomes timestamp.
        frame.data = sample.data;
        frame.width = sample.width;
        frame.height = sample.height;
        frame.timestamp = sample.timeStamp;
        return frame;
    }

    static AlivcLivePushAudioFrame toPushAudioFrame(AliRtcEngine.AliRtcAudioFrame audioFrame) {
        if (audioFrame == null) {
            return null;
        }
        AlivcLivePushAudioFrame frame = new AlivcLivePushAudioFrame();
        // The data array is shared here too; numSamples, numChannels and samplesPerSec become
        // samples, channels and sampleRate.
        frame.data = audioFrame.data;
        frame.samples = audioFrame.numSamples;
        frame.channels = audioFrame.numChannels;
        frame.sampleRate = audioFrame.samplesPerSec;
        return frame;
    }

    /**
     * The engine's creation settings as JSON: the flags by their names, then the user's own.
     */
    static String toExtrasJson(EngineExtras extras) {
        JSONObject json = new JSONObject();
        // Null extras give an empty object, "{}".
        if (extras == null) {
            return json.toString();
        }
        try {
            json.put("separateMixStream", extras.separateMixStream);
            json.put("hardwareEncode", extras.hardwareEncode);
            json.put("externMainStream", extras.externMainStream);
            json.put("audioOnly", extras.audioOnly);
            json.put("h265Encode", extras.h265Encode);
            json.put("aacCodec", extras.aacCodec);
            json.put("resolution1080P", extras.resolution1080P);
            // User extras go in last, so a key matching a flag's name replaces the flag: with
            // "audioOnly" set to "true" in userExtras, the JSON holds the string "true" rather
            // than the boolean.
            for (Map.Entry<String, String> entry : extras.userExtras.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // The failure is only logged: keys put before it stay in the result and the rest are
            // skipped.
            AlivcLog.e("AlivcRTCEngineProxy", "toExtrasJson: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * The user's engine settings for a push, as JSON; null when the config has none.
     */
    static String toExtrasJson(AlivcLivePushConfig pushConfig) {
        // An absent and an empty extras map give the same result, null, never "{}".
        if (pushConfig == null || pushConfig.getExtras() == null || pushConfig.getExtras().isEmpty()) {
            return null;
        }
        // JSONObject's map constructor copies the entries, so later changes to the config's map do
        // not reach this string.
        return new JSONObject(pushConfig.getExtras()).toString();
    }

    /**
     * Parses artc://live.aliyun.com/push/<channelId>?sdkAppId=<appId>&userId=<userId>&timestamp=<seconds>&token=<token>;
     * null for another scheme, host or path, or without an app id, channel id or user id. A missing
     * or non-numeric timestamp is 0.
     */
    static AliRtcAuthInfo toRtcAuthInfo(String pushUrl) {
        // Worked trace: a URL of the documented form with channel room1, sdkAppId app1, userId
        // host1, timestamp digits and token t1 gives those five values; the same URL with scheme
        // rtmp gives null.
        if (TextUtils.isEmpty(pushUrl)) {
            return null;
        }
        URI uri;
        try {
            // A string java.net.URI cannot parse, such as one containing a space, gives null
            // instead of throwing.
            uri = new URI(pushUrl);
        } catch (URISyntaxException e) {
            return null;
        }
        // getPath() is already percent-decoded, so an encoded channel such as room%201 is read as
        // "room 1".
        String path = uri.getPath();
        if (!"artc".equals(uri.getScheme()) || !"live.aliyun.com".equals(uri.getHost())
                || path == null || !path.startsWith("/push/")) {
            return null;
        }
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            // The raw query is split first and each value decoded afterwards, so an encoded & or =
            // inside a value (%26, %3D) does not break the pair apart; URLDecoder also turns +
            // into a space.
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                // A pair with no = or with an empty name is skipped; names are not decoded, and a
                // repeated name keeps its last value.
                if (eq > 0) {
                    try {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // every Android has UTF-8
                    }
                }
            }
        }
        AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
        // Everything after /push/ is the channel id, checked below: /push/ alone gives an empty id
        // and /push/room1/x one with a slash, and both are rejected.
        authInfo.channelId = path.substring("/push/".length());
        authInfo.appId = query.get("sdkAppId");
        authInfo.userId = query.get("userId");
        // The token is not required; without one it stays null.
        authInfo.token = query.get("token");
        try {
            // Long.parseLong(null) also throws NumberFormatException, which is how a missing
            // timestamp ends up 0 as well.
            authInfo.timestamp = Long.parseLong(query.get("timestamp"));
        } catch (NumberFormatException e) {
            authInfo.timestamp = 0;
        }
        if (TextUtils.isEmpty(authInfo.appId) || TextUtils.isEmpty(authInfo.channelId) || authInfo.channelId.contains("/")
                || TextUtils.isEmpty(authInfo.userId)) {
            return null;
        }
        return authInfo;
    }

    static AliRtcEngine.AliRtcCaptureOutputPreference toCaptureOutputPreference(AlivcLivePushConfig.CaptureOutputPreference preference) {
        if (preference == null) {
            return null;
        }
        // Performance and preview map by name; any other preference becomes AUTO.
        switch (preference) {
            case PERFORMANCE:
                return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PERFORMANCE;
            case PREVIEW:
                return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_PREVIEW;
            default:
                return AliRtcEngine.AliRtcCaptureOutputPreference.ALIRTC_CAPTURER_OUTPUT_PREFERENCE_AUTO;
        }
    }

    /**
     * The engine parameter that turns video codec downgrade on or off; codecDowngradeKey reads it
     * back.
     */
    static String toCodecDowngradeParam(boolean enable) {
        // Built by string concatenation, with enable printed as true or false:
        // toCodecDowngradeParam(true) gives {"video":{"enable_codec_downgrade":true}}.
        return "{\"" + CODEC_DOWNGRADE_GROUP + "\":{\"" + CODEC_DOWNGRADE_NAME + "\":" + enable + "}}";
    }

    static String codecDowngradeKey() {
        // The two names joined by a dot: "video.enable_codec_downgrade".
        return CODEC_DOWNGRADE_GROUP + "." + CODEC_DOWNGRADE_NAME;
    }

    static void clearContainer(FrameLayout container, AliRtcEngine.AliRtcVideoCanvas canvas) {
        // Only the canvas's own view is removed and the container's other children stay; a null
        // container, canvas or view makes this a no-op, and so does a view that is not in the
        // container.
        if (container != null && canvas != null && canvas.view != null) {
            container.removeView(canvas.view);
        }
    }

    static String encoderConfigToString(AliRtcEngine.AliRtcVideoEncoderConfiguration config) {
        // A null config prints as the text "null", and missing dimensions as "?".
        if (config == null) {
            return "null";
        }
        String size = config.dimensions == null ? "?" : config.dimensions.width + "x" + config.dimensions.height;
        // A config of 720 by 1280 at 15 fps, bitrate 1200 with minimum 600 and key frames every
        // 2000 gives "720x1280, 15fps, 1200/600kbps, key frame every 2000ms, " followed by the
        // mirror and orientation modes' own strings.
        return size + ", " + config.frameRate + "fps, " + config.bitrate + "/" + config.minBitrate + "kbps, key frame every "
                + config.keyFrameInterval + "ms, " + config.mirrorMode + ", " + config.orientationMode;
    }

    static AliRtcEngine.AliRtcAudioProfile toRtcAudioProfile(AlivcLiveAudioProfileQualityMode mode) {
        if (mode == null) {
            return null;
        }
        // Five modes map by name; any other mode becomes the engine's high quality profile.
        switch (mode) {
            case LOW_QUALITY_MODE:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineLowQualityMode;
            case BASIC_QUALITY_MODE:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineBasicQualityMode;
            case STEREO_HIGH_QUALITY_MODE:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoHighQualityMode;
            case SUPER_HIGH_QUALITY_MODE:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineSuperHighQualityMode;
            case STEREO_SUPER_HIGH_QUALITY_MODE:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoSuperHighQualityMode;
            default:
                return AliRtcEngine.AliRtcAudioProfile.AliRtcEngineHighQualityMode;
        }
    }

    static AliRtcEngine.AliRtcAudioScenario toRtcAudioScenario(AlivcAudioSceneModeEnum sceneMode) {
        if (sceneMode == null) {
            return null;
        }
        // Education and music map by name; any other scene becomes the default scenario.
        switch (sceneMode) {
            case AUDIO_SCENE_EDUCATION_MODE:
                return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneEducationMode;
            case AUDIO_SCENE_MUSIC_MODE:
                return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMusicMode;
            default:
                return AliRtcEngine.AliRtcAudioScenario.AliRtcSceneDefaultMode;
        }
    }

    /**
     * A copy of the layout in which whatever was left unset takes the push config's value: the
     * audio sample rate and channels, the video size, bitrate, frame rate and key frame interval.
     * The panes list and the enums are never null in the copy.
     */
    static AlivcLiveTranscodingConfig normalizeTranscodingConfig(AlivcLiveTranscodingConfig config, AlivcLivePushConfig pushConfig) {
        // config must not be null, nor its mixStreams, since new ArrayList<>(null) throws
        // NullPointerException. The list is copied but its AlivcLiveMixStream items are the same
        // objects, so editing a pane also edits the caller's.
        AlivcLiveTranscodingConfig copy = new AlivcLiveTranscodingConfig();
        copy.mixStreams = new ArrayList<>(config.mixStreams);
        // Background colour and audio bitrate are copied with no fallback to the push config.
        copy.backgroundColor = config.backgroundColor;
        copy.cropMode = config.cropMode;
        copy.audioSampleRate = config.audioSampleRate;
        copy.audioChannel = config.audioChannel;
        copy.audioBitrate = config.audioBitrate;
        copy.videoWidth = config.videoWidth;
        copy.videoHeight = config.videoHeight;
        copy.videoBitrate = config.videoBitrate;
        copy.videoFPS = config.videoFPS;
        copy.videoGOP = config.videoGOP;
        // An unset crop mode becomes CROP, the same engine mode toTranscodingCropMode gives
        // anything but FILL.
        if (copy.cropMode == null) {
            copy.cropMode = AlivcLiveTranscodingConfig.CropMode.CROP;
        }
        if (copy.audioSampleRate == null) {
            copy.audioSampleRate = pushConfig.getAudioSampleRate();
        }
        if (copy.audioChannel == null) {
            // Only a push config with exactly 1 channel gives one channel; 2, or any other count,
            // gives two.
            copy.audioChannel = pushConfig.getAudioChannels() == 1 ? AlivcAudioChannelEnum.AUDIO_CHANNEL_ONE : AlivcAudioChannelEnum.AUDIO_CHANNEL_TWO;
        }
        // Zero or a negative size or bitrate counts as unset: a layout width of 0 with a push
        // width of 720 gives 720.
        copy.videoWidth = copy.videoWidth > 0 ? copy.videoWidth : pushConfig.getWidth();
        copy.videoHeight = copy.videoHeight > 0 ? copy.videoHeight : pushConfig.getHeight();
        copy.videoBitrate = copy.videoBitrate > 0 ? copy.videoBitrate : pushConfig.getTargetVideoBitrate();
        if (copy.videoFPS == null) {
            int fps = pushConfig.getFps();
            // The push config's rate, or the closest rate below it (the lowest at least).
            copy.videoFPS = AlivcFpsEnum.values()[0];
            // The loop keeps the last value at or below the target, so it finds the nearest lower
            // rate only when the enum lists rates in ascending order. With rates 15, 20, 25, 30
            // and a push rate of 24 it ends on 20; with a push rate of 10 nothing matches and the
            // first value stays.
            for (AlivcFpsEnum value : AlivcFpsEnum.values()) {
                if (value.getFps() <= fps) {
                    copy.videoFPS = value;
                }
            }
        }
        if (copy.videoGOP == null) {
            // The GOP is chosen the same way: the last enum value whose GOP is at or below the
            // push config's, else the first value.
            int gop = pushConfig.getVideoEncodeGop();
            copy.videoGOP = AlivcVideoEncodeGopEnum.values()[0];
            for (AlivcVideoEncodeGopEnum value : AlivcVideoEncodeGopEnum.values()) {
                if (value.getGop() <= gop) {
                    copy.videoGOP = value;
                }
            }
        }
        return copy;
    }

    static AliRtcEngine.AliRtcLiveTranscodingCropMode toTranscodingCropMode(AlivcLiveTranscodingConfig.CropMode cropMode) {
        if (cropMode == null) {
            return null;
        }
        // Only FILL maps to the engine's fill mode; every other crop mode becomes crop.
        return cropMode == AlivcLiveTranscodingConfig.CropMode.FILL
                ? AliRtcEngine.AliRtcLiveTranscodingCropMode.AliRtcLiveTranscodingFill
                : AliRtcEngine.AliRtcLiveTranscodingCropMode.AliRtcLiveTranscodingCrop;
    }

    /**
     * Sample rates in Hz; 0 when unset.
     */
    static int toTranscodingSampleRate(AlivcAudioSampleRateEnum sampleRate) {
        return sampleRate == null ? 0 : sampleRate.getAudioSampleRate();
    }

    static AliRtcEngine.AliRtcLiveTranscodingSourceType toTranscodingSourceType(AlivcLiveMixStream.SourceType sourceType) {
        if (sourceType == null) {
            return null;
        }
        // Only SCREEN maps to screen sharing; any other source type becomes camera.
        return sourceType == AlivcLiveMixStream.SourceType.SCREEN
                ? AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingShareScreen
                : AliRtcEngine.AliRtcLiveTranscodingSourceType.AliRtcLiveTranscodingCamera;
    }

    static AliRtcEngine.AliRtcLiveTranscodingStreamType toTranscodingStreamType(AlivcLiveMixStreamType streamType) {
        if (streamType == null) {
            return null;
        }
        // Audio only and video only map by name; any other type keeps the original streams.
        switch (streamType) {
            case AUDIO_ONLY:
                return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio;
            case VIDEO_ONLY:
                return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingVideo;
            default:
                return AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingOrigin;
        }
    }

    static int toRecordSampleRate(AlivcAudioSampleRateEnum sampleRate) {
        // Same rule as the transcoding sample rate: the enum's rate in Hz, or 0 when unset.
        return sampleRate == null ? 0 : sampleRate.getAudioSampleRate();
    }

    static AliRtcEngine.AliRtcAudioQuality toRecordAudioQuality(AlivcLiveLocalRecordConfig.AudioQuality quality) {
        if (quality == null) {
            return null;
        }
        // Low and high map by name; any other quality becomes medium.
        switch (quality) {
            case LOW:
                return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityLow;
            case HIGH:
                return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityHigh;
            default:
                return AliRtcEngine.AliRtcAudioQuality.AliRtcAudioQualityMedium;
        }
    }

    static AliRtcEngine.AliRtcRecordType toRecordType(AlivcLiveLocalRecordConfig.StreamType streamType) {
        if (streamType == null) {
            return null;
        }
        // Audio and video map by name; any other stream type records both.
        switch (streamType) {
            case AUDIO:
                return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeAudio;
            case VIDEO:
                return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeVideo;
            default:
                return AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeAudioVideo;
        }
    }

    static AliRtcEngine.AliRtcRecordFormat toRecordFormat(AlivcLiveLocalRecordConfig.MediaFormat format) {
        if (format == null) {
            return null;
        }
        // AAC and WAV map by name; any other format becomes MP4.
        switch (format) {
            case AAC:
                return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatAAC;
            case WAV:
                return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatWAV;
            default:
                return AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatMP4;
        }
    }

    static AliRtcEngine.AliRtcRenderMode toRtcRenderMode(AlivcLivePlayConfig.RenderMode renderMode) {
        if (renderMode == null) {
            return null;
        }
        // Stretch, fill and crop map by name; any other mode becomes auto.
        switch (renderMode) {
            case STRETCH:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeStretch;
            case FILL:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
            case CROP:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeCrop;
            default:
                return AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeAuto;
        }
    }

    static AliRtcEngine.AliRtcRotationMode toRtcRotationMode(AlivcLivePlayConfig.RotationMode rotationMode) {
        if (rotationMode == null) {
            return null;
        }
        // The 90, 180 and 270 degree rotations map by name; any other rotation becomes 0 degrees.
        switch (rotationMode) {
            case ROTATION_90:
                return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_90;
            case ROTATION_180:
                return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_180;
            case ROTATION_270:
                return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_270;
            default:
                return AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_0;
        }
    }
}

// Stand-in for the RTC engine's transcoding encoder settings, com.alivc.rtc.AliRtcLiveTranscodingEncodeParam
// (no registry serves it).
package com.alivc.rtc;

public class AliRtcLiveTranscodingEncodeParam {
    /** Hz. */
    public int audioSamplerate;
    public int audioChannels;
    /** Kbps. */
    public int audioBitrate;
    public int videoWidth;
    public int videoHeight;
    public int videoFramerate;
    /** Kbps. */
    public int videoBitrate;
    /** Frames. */
    public int videoGop;
    public AliRtcEngine.AliRtcLiveTranscodingVideoCodec videoCodec;
}

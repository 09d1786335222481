// Stand-in for the RTC engine's single-stream transcoding, com.alivc.rtc.AliRtcLiveTranscodingSingleParam
// (no registry serves it): whose stream, and which part of it.
package com.alivc.rtc;

public class AliRtcLiveTranscodingSingleParam {
    public String userId;
    public AliRtcEngine.AliRtcLiveTranscodingSourceType sourceType;
    public AliRtcEngine.AliRtcLiveTranscodingStreamType streamType;
}

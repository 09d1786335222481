// Stand-in for the RTC engine's live transcoding task, com.alivc.rtc.AliRtcLiveTranscodingParam (no
// registry serves it): one stream forwarded as it is (SINGLE) or a layout of panes (MIX).
package com.alivc.rtc;

public class AliRtcLiveTranscodingParam {
    public AliRtcEngine.AliRtcLiveTranscodingMixMode mixMode;
    public AliRtcLiveTranscodingSingleParam singleParam;
    public AliRtcLiveTranscodingMixParam mixParam;
}

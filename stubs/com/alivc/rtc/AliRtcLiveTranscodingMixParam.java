// Stand-in for the RTC engine's mix transcoding, com.alivc.rtc.AliRtcLiveTranscodingMixParam (no
// registry serves it): the panes, the background and the encoding of the mix.
package com.alivc.rtc;

import java.util.List;

public class AliRtcLiveTranscodingMixParam {
    public AliRtcEngine.AliRtcLiveTranscodingMediaProcessMode mediaProcessMode;
    public AliRtcEngine.AliRtcLiveTranscodingTaskProfile taskProfile;
    public int backgroundColor;
    public AliRtcEngine.AliRtcLiveTranscodingCropMode cropMode;
    public AliRtcLiveTranscodingEncodeParam encodeParam;
    public List<TranscodingUser> users;
}

// Stand-in for the RTC engine's mix pane, com.alivc.rtc.TranscodingUser (no registry serves it): a
// user's stream, where it sits, and the images shown over it.
package com.alivc.rtc;

import java.util.List;

public class TranscodingUser {
    public String mUserId;
    public AliRtcEngine.AliRtcLiveTranscodingSourceType sourceType;
    public AliRtcEngine.AliRtcLiveTranscodingStreamType streamType;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;
    public List<TranscodingImage> images;

    public String getUserId() {
        return mUserId;
    }
}

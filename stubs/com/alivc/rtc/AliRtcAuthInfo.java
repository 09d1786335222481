// Stand-in for the RTC engine's join credentials, com.alivc.rtc.AliRtcAuthInfo (no registry serves
// it): the fields the callers set before joinChannel(AliRtcAuthInfo, String).
package com.alivc.rtc;

public class AliRtcAuthInfo {
    public String appId;
    public String channelId;
    public String userId;
    public String role;
    public String nonce;
    /** Seconds. */
    public long timestamp;
    public String token;
}

// Stand-in for the live pusher SDK's resolutions (no registry serves it): portrait sizes and the
// bitrates in kbps that go with them, the same in every live mode here.
package com.alivc.live.pusher;

import com.alivc.live.annotations.AlivcLiveMode;

/**
 * Only 540P and 1080P exist in this stub. The SDK's enum also lists others, such as 360P and 720P.
 */
public enum AlivcResolutionEnum {
    RESOLUTION_540P(540, 960, 1000, 300),
    RESOLUTION_1080P(1080, 1920, 2500, 800);

    private final int width;
    private final int height;
    private final int targetBitrate;
    private final int minBitrate;

    AlivcResolutionEnum(int width, int height, int targetBitrate, int minBitrate) {
        this.width = width;
        this.height = height;
        this.targetBitrate = targetBitrate;
        this.minBitrate = minBitrate;
    }

    public static int getResolutionWidth(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.width;
    }

    public static int getResolutionHeight(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.height;
    }

    public static int getTargetBitrate(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.targetBitrate;
    }

    public static int getMinBitrate(AlivcResolutionEnum resolution, AlivcLiveMode mode) {
        return resolution.minBitrate;
    }
}

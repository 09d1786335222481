// Stand-in for the live pusher SDK's frame rate choice (no registry serves it; the name is picked,
// the callers only read getFps()).
package com.alivc.live.pusher;

public enum AlivcFpsEnum {
    FPS_10(10), FPS_15(15), FPS_20(20), FPS_25(25), FPS_30(30);

    private final int fps;

    AlivcFpsEnum(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }
}

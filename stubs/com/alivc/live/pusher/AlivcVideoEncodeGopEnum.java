// Stand-in for the live pusher SDK's key frame interval choice in seconds (no registry serves it;
// the name is picked, the callers only read getGop()).
package com.alivc.live.pusher;

public enum AlivcVideoEncodeGopEnum {
    GOP_ONE(1), GOP_TWO(2), GOP_THREE(3), GOP_FOUR(4), GOP_FIVE(5);

    private final int gop;

    AlivcVideoEncodeGopEnum(int gop) {
        this.gop = gop;
    }

    public int getGop() {
        return gop;
    }
}

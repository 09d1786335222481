// Stand-in for the live pusher SDK's remote video kinds (no registry serves it).
package com.alivc.live.player.annotations;

public enum AlivcLivePlayVideoStreamType {
    STREAM_CAMERA, STREAM_SCREEN
}

// Stand-in for the live pusher SDK's mix pane content (no registry serves it).
package com.alivc.live.pusher;

public enum AlivcLiveMixStreamType {
    AUDIO_VIDEO, AUDIO_ONLY, VIDEO_ONLY
}

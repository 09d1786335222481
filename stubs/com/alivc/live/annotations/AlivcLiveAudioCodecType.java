// Stand-in for the live pusher SDK's audio codec choice (no registry serves it).
package com.alivc.live.annotations;

public enum AlivcLiveAudioCodecType {
    AAC
}

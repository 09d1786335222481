// Stand-in for the live pusher SDK's publish state (no registry serves it).
package com.alivc.live.pusher;

public enum AlivcLivePublishState {
    NO_PUBLISH, PUBLISHED
}

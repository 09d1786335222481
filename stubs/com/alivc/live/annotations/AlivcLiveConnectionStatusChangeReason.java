// Stand-in for the live pusher SDK's connection change reasons (no registry serves it).
package com.alivc.live.annotations;

public enum AlivcLiveConnectionStatusChangeReason {
    JOIN_SUCCESS, NETWORK_INTERRUPTED, RECONNECT_FAILED
}

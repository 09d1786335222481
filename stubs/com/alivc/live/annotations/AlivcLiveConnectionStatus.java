// Stand-in for the live pusher SDK's connection status (no registry serves it).
package com.alivc.live.annotations;

public enum AlivcLiveConnectionStatus {
    DISCONNECTED, CONNECTED, RECONNECTING, FAILED
}

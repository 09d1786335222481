// Stand-in for the live pusher SDK's live mode (no registry serves it).
package com.alivc.live.annotations;

public enum AlivcLiveMode {
    AlivcLiveInteractiveMode
}

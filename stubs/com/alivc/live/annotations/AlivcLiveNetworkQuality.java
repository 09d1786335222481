// Stand-in for the live pusher SDK's network quality grades (no registry serves it).
package com.alivc.live.annotations;

public enum AlivcLiveNetworkQuality {
    EXCELLENT, GOOD, POOR, BAD, VERY_BAD
}

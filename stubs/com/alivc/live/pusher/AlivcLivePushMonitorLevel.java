// Stand-in for the live pusher SDK's monitor level (no registry serves it): NONE uploads no logs
// or stats.
package com.alivc.live.pusher;

public enum AlivcLivePushMonitorLevel {
    NONE, ALL
}

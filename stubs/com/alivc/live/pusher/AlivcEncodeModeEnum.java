// Stand-in for the live pusher SDK's encoder choice (no registry serves it).
package com.alivc.live.pusher;

public enum AlivcEncodeModeEnum {
    Encode_MODE_HARD
}

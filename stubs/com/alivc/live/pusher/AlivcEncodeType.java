// Stand-in for the live pusher SDK's video codec choice (no registry serves it).
package com.alivc.live.pusher;

public enum AlivcEncodeType {
    Encode_TYPE_H264, Encode_TYPE_H265
}

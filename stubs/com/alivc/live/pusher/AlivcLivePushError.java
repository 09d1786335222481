// Stand-in for the live pusher SDK's error (no registry serves it): a code and its message.
package com.alivc.live.pusher;

public class AlivcLivePushError {
    public final int code;
    public final String msg;

    public AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AlivcLivePushError[" + code + "] " + msg;
    }
}

package uts.sdk.modules.axVideoCover;

public final class R {

    private R() {
    }
}

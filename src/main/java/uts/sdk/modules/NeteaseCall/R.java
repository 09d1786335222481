package uts.sdk.modules.NeteaseCall;

/**
 * 资源类
 */
public final class R {

    private R() {
    }
}

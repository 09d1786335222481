// Stand-in for the live pusher SDK's log (no registry serves it): prints each line with its level
// and tag.
package org.webrtc.utils;

public final class AlivcLog {
    private AlivcLog() {}

    public static void i(String tag, String msg) {
        System.out.println("I/" + tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        System.out.println("W/" + tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}

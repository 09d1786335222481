// Stand-in for the live pusher SDK's mix pane (no registry serves it): whose stream, what of it,
// and where it sits.
package com.alivc.live.pusher;

public class AlivcLiveMixStream {
    /** Which of the user's sources fills the pane (the name is picked: the callers only pass it on). */
    public enum SourceType {
        CAMERA, SCREEN
    }

    public String userId;
    public SourceType mixSourceType = SourceType.CAMERA;
    public AlivcLiveMixStreamType mixStreamType = AlivcLiveMixStreamType.AUDIO_VIDEO;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;
    public String backgroundImageUrl;
}

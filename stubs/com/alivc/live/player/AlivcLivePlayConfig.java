// Stand-in for the live pusher SDK's remote play view settings (no registry serves it).
package com.alivc.live.player;

public class AlivcLivePlayConfig {
    /** How the video fills its view (the name is picked: the callers only pass it on). */
    public enum RenderMode {
        AUTO, STRETCH, FILL, CROP
    }

    /** The video's rotation in its view (the name is picked). */
    public enum RotationMode {
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    public RenderMode renderMode = RenderMode.AUTO;
    public boolean isMirror = false;
    public RotationMode rotationMode = RotationMode.ROTATION_0;
}

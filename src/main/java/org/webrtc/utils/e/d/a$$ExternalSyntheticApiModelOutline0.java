/*
 * Static factory returning a new AudioTrack.Builder, which needs Android API level 23.
 */
package org.webrtc.utils.e.d;

import android.media.AudioTrack;

public final class a$$ExternalSyntheticApiModelOutline0 {
  public static AudioTrack.Builder m() {
    return new AudioTrack.Builder();
  }
}

// Stand-in for the live pusher SDK's snapshot listener (no registry serves it).
package com.alivc.live.pusher;

import android.graphics.Bitmap;

public interface AlivcSnapshotListener {
    void onSnapshot(Bitmap bitmap);
}

// Stand-in for the NetEase call kit's permission requester (no registry serves it): asks Android
// whether the app holds the permissions named ("PermissionOverlayWindows" is drawing over other
// apps), in the context the kit was initialised with.
package com.netease.yunxin.nertc.ui.permission

import android.content.pm.PackageManager
import android.provider.Settings
import com.netease.yunxin.nertc.ui.hybird.CallKitBridge

class PermissionRequester private constructor(private val permissions: List<String>) {
    companion object {
        fun newInstance(vararg permissions: String) = PermissionRequester(permissions.toList())
    }

    fun has(): Boolean {
        val context = CallKitBridge.getInstance().context ?: return false
        return permissions.all {
            if (it == "PermissionOverlayWindows") Settings.canDrawOverlays(context)
            else context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
    }
}

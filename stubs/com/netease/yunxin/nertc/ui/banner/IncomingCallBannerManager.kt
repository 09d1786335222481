// Stand-in for the NetEase call kit's incoming call banner (no registry serves it): the caller the
// banner shows over other apps (only with the overlay permission, which Android answers) and what a
// tap on it runs.
package com.netease.yunxin.nertc.ui.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

data class CallerInfo(val accountId: String, val name: String, val avatar: String?, val callType: Int, val isGroup: Boolean)

object IncomingCallBannerManager {
    /** The caller that the banner shows; null while no banner shows. */
    var shown: CallerInfo? = null
        private set
    private var onClick: (() -> Unit)? = null

    fun hasOverlayPermission(context: Context) = Settings.canDrawOverlays(context)

    /** Opens the system screen where the user grants this app the overlay permission. */
    fun requestOverlayPermission(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }

    /**
     * This only records the caller and the tap action and draws nothing, unlike the kit's manager,
     * which puts a banner on screen.
     */
    fun show(context: Context, caller: CallerInfo, onClick: () -> Unit) {
        if (!hasOverlayPermission(context)) return
        shown = caller
        this.onClick = onClick
    }

    fun setNavigatedToCallPage() {}

    fun dismiss() {
        shown = null
        onClick = null
    }

    /** The user's part: a tap on the banner while it shows. */
    fun click() {
        if (shown != null) onClick?.invoke()
    }
}

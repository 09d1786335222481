// Stand-in for the NetEase call kit's float window manager (no registry serves it): whether the
// call's float window shows, and the observers told of a tap on it.
package com.netease.yunxin.nertc.ui.hybird

import com.netease.yunxin.nertc.ui.floating.FloatingWindowObserver

object FloatingWindowManager {
    private val observers = ArrayList<FloatingWindowObserver>()
    private var floating = false

    fun setSwitchCallTypeConfirmDialogEnabled(enabled: Boolean) {}

    fun addFloatWindowObserver(observer: FloatingWindowObserver) {
        if (observer !in observers) observers.add(observer)
    }

    fun removeFloatWindowObserver(observer: FloatingWindowObserver) {
        observers.remove(observer)
    }

    fun isFloating() = floating

    /**
     * This only sets a flag and draws no window, unlike the kit's manager, which puts one on
     * screen.
     */
    internal fun setFloating(shown: Boolean) {
        floating = shown
    }

    /** The user's part: a tap on the float window, while it shows, reaches every observer. */
    fun click() {
        if (floating) observers.toList().forEach { it.onFloatWindowClick() }
    }
}

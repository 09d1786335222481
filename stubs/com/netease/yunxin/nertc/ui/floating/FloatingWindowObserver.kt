// Stand-in for the NetEase call kit's float window observer (no registry serves it): told when the
// user taps the call's float window.
package com.netease.yunxin.nertc.ui.floating

interface FloatingWindowObserver {
    fun onFloatWindowClick()
}

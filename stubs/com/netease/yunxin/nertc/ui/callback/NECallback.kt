// Stand-in for the NetEase call kit's callback (no registry serves it): how the kit answers a
// request, once, with its data or with an error code and message.
package com.netease.yunxin.nertc.ui.callback

abstract class NECallback<T> {
    abstract fun onSuccess(data: T?)

    abstract fun onError(errCode: Int, errMsg: String)
}

// Stand-in for the NetEase call kit's call view (no registry serves it): the container that the
// kit renders a call's video into.
package com.netease.yunxin.nertc.ui.view

import android.content.Context
import android.widget.FrameLayout

open class CallLayout(context: Context) : FrameLayout(context)

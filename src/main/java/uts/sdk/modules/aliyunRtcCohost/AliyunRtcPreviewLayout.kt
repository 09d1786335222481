package uts.sdk.modules.aliyunRtcCohost

import io.dcloud.uts.UTSObject

/**
 * The local preview's size and its margins from the window's right and bottom edges, in dp; a
 * field left null keeps its current value.
 */
class AliyunRtcPreviewLayout(
    var width: Number? = null,
    var height: Number? = null,
    var right: Number? = null,
    var bottom: Number? = null,
) : UTSObject()

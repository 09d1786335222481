/*
 * Typed request: a video path, content URI or http(s) URL, frame time in milliseconds, JPEG
 * quality, and optional result callbacks.
 */
package uts.sdk.modules.axVideoCover

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class GetVideoCoverOptions(
    @JsonNotNull
    var src: String,
    var time: Number? = null,
    var quality: Number? = null,
    var success: ((res: GetVideoCoverSuccess) -> Unit)? = null,
    var fail: ((err: GetVideoCoverFail) -> Unit)? = null,
) : UTSObject()

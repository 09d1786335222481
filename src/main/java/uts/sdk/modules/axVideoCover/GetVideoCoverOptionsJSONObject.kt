/*
 * JS-facing mirror of the options with untyped callbacks; getVideoCoverByJs copies it into
 * GetVideoCoverOptions before extraction.
 */
package uts.sdk.modules.axVideoCover

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetVideoCoverOptionsJSONObject : UTSJSONObject() {
    open lateinit var src: String
    open var time: Number? = null
    open var quality: Number? = null
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}

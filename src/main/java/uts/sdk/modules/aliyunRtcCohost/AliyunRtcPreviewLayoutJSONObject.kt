/*
 * Fields are open, nullable and null by default; one left out keeps the preview's current value.
 */
package uts.sdk.modules.aliyunRtcCohost

import io.dcloud.uts.UTSJSONObject

/**
 * JS-side shape of AliyunRtcPreviewLayout, copied field by field by setPreviewLayoutByJs.
 */
open class AliyunRtcPreviewLayoutJSONObject : UTSJSONObject() {
    open var width: Number? = null
    open var height: Number? = null
    open var right: Number? = null
    open var bottom: Number? = null
}

/*
 * Error result for the fail callback; the extractor always sets errCode to -1.
 */
package uts.sdk.modules.axVideoCover

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class GetVideoCoverFail(
    @JsonNotNull
    var errCode: Number,
    @JsonNotNull
    var errMsg: String,
) : UTSObject()

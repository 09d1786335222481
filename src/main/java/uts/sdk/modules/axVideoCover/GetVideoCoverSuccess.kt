/*
 * Result for the success callback, holding the absolute path of the saved JPEG.
 */
package uts.sdk.modules.axVideoCover

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

class GetVideoCoverSuccess(
    @JsonNotNull
    var tempFilePath: String
) : UTSObject()

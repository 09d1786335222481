// Stand-in for the uni-app runtime's UTSError (no registry serves it): the script's Error.
package io.dcloud.uts

open class UTSError(message: String? = null) : Exception(message)

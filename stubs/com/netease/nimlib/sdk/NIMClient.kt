// Stand-in for the NetEase IM sign-in (no registry serves it): keeps the account that the call
// kit's login signed in, until its logout.
package com.netease.nimlib.sdk

object NIMClient {
    internal var account: String? = null

    fun getCurrentAccount(): String? = account
}

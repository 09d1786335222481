// Stand-in for the uni-app runtime's Date (no registry serves it): the script's Date; now() is
// the milliseconds since the epoch.
package io.dcloud.uts

open class Date {
    companion object {
        fun now(): Number = System.currentTimeMillis()
    }
}

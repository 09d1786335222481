// Stand-in for the uni-app runtime's UTSCallback (no registry serves it): a JS function handed to
// a plugin. invoke calls it; fnJS is where a plugin caches the Kotlin wrapper it made for it.
package io.dcloud.uts

abstract class UTSCallback {
    open var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}

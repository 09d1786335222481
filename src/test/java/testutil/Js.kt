/*
 * Stands in for a JS callback in tests, keeping each invocation's arguments in order so assertions
 * can read them later.
 */
package testutil

import io.dcloud.uts.UTSCallback
import java.util.concurrent.CopyOnWriteArrayList

/** A JS function as the runtime hands it to a plugin: it records every call's arguments. */
class Recorder : UTSCallback() {
    val calls = CopyOnWriteArrayList<List<Any?>>()

    /**
     * Always returns null to its caller.
     */
    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }

    /** The first argument of the last call. */
    val last: Any? get() = calls.lastOrNull()?.firstOrNull()
}

// Stand-in for the uni-app runtime's console (no registry serves it): prints each call's
// arguments on one line, as the script's console does.
package io.dcloud.uts

object console {
    private fun print(level: String, args: Array<out Any?>) {
        val line = args.joinToString(" ") { if (it is String) it else JSON.stringify(it) }
        if (level == "log") System.out.println(line) else System.err.println("[$level] $line")
    }

    fun log(vararg args: Any?) = print("log", args)

    fun info(vararg args: Any?) = print("info", args)

    fun warn(vararg args: Any?) = print("warn", args)

    fun error(vararg args: Any?) = print("error", args)
}

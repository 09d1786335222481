// Stand-in for the uni-app runtime's UTSArray (no registry serves it): the script's Array, a real
// list.
package io.dcloud.uts

open class UTSArray<T>() : ArrayList<T>() {
    override fun toString(): String = JSON.stringify(this)

    val length: Number get() = size

    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }
}

/** An array literal, as the compiled script writes `[a, b]`. */
fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

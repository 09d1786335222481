// Stand-in for the uni-app runtime's Map (no registry serves it): the script's Map, a real
// insertion-ordered collection.
package io.dcloud.uts

open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    /** new Map([[key, value], ...]) */
    constructor(pairs: Iterable<Iterable<Any?>>) : this() {
        for (pair in pairs) {
            val items = pair.toList()
            @Suppress("UNCHECKED_CAST")
            entries[items[0] as K] = items[1] as V
        }
    }

    operator fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    override fun toString(): String = JSON.stringify(entries)

    val size: Int get() = entries.size

    fun delete(key: K): Boolean = entries.containsKey(key).also { entries.remove(key) }
}

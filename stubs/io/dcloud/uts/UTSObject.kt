// Stand-in for the uni-app runtime's object types (no registry serves them): UTSObject is a typed
// object whose fields JSON.stringify writes; UTSJSONObject a real key/value collection that
// iterates its keys.
package io.dcloud.uts

/** Marks a field that the JS side must always set. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject {
    override fun toString(): String = JSON.stringify(this)
}

open class UTSJSONObject() : Iterable<String> {
    internal val entries = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>) : this() {
        entries.putAll(map)
    }

    operator fun get(key: String): Any? = entries[key]

    operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    fun getAny(key: String): Any? = entries[key]

    fun getString(key: String): String? = entries[key] as? String

    fun getNumber(key: String): Number? = entries[key] as? Number

    fun getBoolean(key: String): Boolean? = entries[key] as? Boolean

    fun getJSON(key: String): UTSJSONObject? = entries[key] as? UTSJSONObject

    fun toMap(): kotlin.collections.Map<String, Any?> = LinkedHashMap(entries)

    override fun iterator(): Iterator<String> = entries.keys.iterator()

    override fun toString(): String = JSON.stringify(this)
}

/** An object literal, as the compiled script writes `{ key: value }`. */
fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject(linkedMapOf(*pairs))

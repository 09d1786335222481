// Stand-in for the uni-app runtime's JSON (no registry serves it): stringify writes JSON as the
// script's JSON.stringify does; functions and callbacks are left out of objects, an error is
// written as its text.
package io.dcloud.uts

import java.lang.reflect.Modifier

object JSON {
    fun stringify(value: Any?): String = StringBuilder().also { write(it, value) }.toString()

    private fun isFunction(value: Any?) = value is Function<*> || value is UTSCallback

    private fun write(out: StringBuilder, value: Any?) {
        when {
            // A function given at the top level comes out here as the string "null"; the script's
            // JSON.stringify returns undefined for it.
            value == null || isFunction(value) -> out.append("null")
            value is String -> quote(out, value)
            value is Boolean -> out.append(value)
            // A NaN or infinite Double is written here as the bare text NaN or Infinity, which is
            // not valid JSON; the script's JSON.stringify writes null for these.
            value is Number -> out.append(value.toString(10))
            value is UTSJSONObject -> writeObject(out, value.toMap().entries.map { it.key to it.value } + fields(value))
            value is kotlin.collections.Map<*, *> -> writeObject(out, value.entries.map { it.key.toString() to it.value })
            value is Iterable<*> -> writeArray(out, value.toList())
            value is Array<*> -> writeArray(out, value.toList())
            value is Enum<*> -> quote(out, value.name)
            value is CharSequence || value is Char || value is Throwable -> quote(out, value.toString())
            else -> writeObject(out, fields(value))
        }
    }

    private fun fields(value: Any): List<Pair<String, Any?>> {
        val result = ArrayList<Pair<String, Any?>>()
        var type: Class<*>? = value.javaClass
        while (type != null && type != Any::class.java && type != UTSObject::class.java && type != UTSJSONObject::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic || field.name.contains('$')) continue
                field.isAccessible = true
                result.add(field.name to field.get(value))
            }
            type = type.superclass
        }
        return result
    }

    private fun writeObject(out: StringBuilder, entries: List<Pair<String, Any?>>) {
        out.append('{')
        var first = true
        for ((key, item) in entries) {
            if (isFunction(item)) continue
            if (!first) out.append(',')
            first = false
            quote(out, key)
            out.append(':')
            write(out, item)
        }
        out.append('}')
    }

    private fun writeArray(out: StringBuilder, items: List<Any?>) {
        out.append('[')
        items.forEachIndexed { i, item ->
            if (i > 0) out.append(',')
            write(out, item)
        }
        out.append(']')
    }

    private fun quote(out: StringBuilder, text: String) {
        out.append('"')
        for (c in text) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                else -> if (c < ' ') out.append(String.format("\\u%04x", c.code)) else out.append(c)
            }
        }
        out.append('"')
    }
}

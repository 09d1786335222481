// Stand-in for the uni-app runtime's number operators (no registry serves them): the script's
// numbers are kotlin.Number, compared and multiplied by value, written as JS writes them.
package io.dcloud.uts

private fun Number.isIntegral() = this is Int || this is Long || this is Short || this is Byte

operator fun Number.compareTo(other: Number): Int =
    if (isIntegral() && other.isIntegral()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

operator fun Number.times(other: Number): Number =
    if (isIntegral() && other.isIntegral()) toLong() * other.toLong() else toDouble() * other.toDouble()

/** JS's toString(radix): whole numbers without a fraction, anything else as its own text. */
fun Any?.toString(radix: Number): String {
    if (this !is Number) return toString()
    val d = toDouble()
    return if (isIntegral() || (d == Math.floor(d) && !d.isInfinite() && Math.abs(d) < 1e21)) java.lang.Long.toString(toLong(), radix.toInt()) else toString()
}

fun toString_number_nullable(value: Any?, radix: Number): String = value.toString(radix)

@JvmName("toString_number_nullable_ext")
fun Any?.toString_number_nullable(radix: Number): String = toString(radix)

/** The script's `n++`: whole numbers stay whole. */
operator fun Number.inc(): Number = when (this) {
    is Int -> this + 1
    is Long -> this + 1
    else -> toDouble() + 1
}

/** The script's Number(value): a Kotlin number is already one. */
object UTSNumber {
    fun from(value: Number): Number = value
}

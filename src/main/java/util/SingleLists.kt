/*
 * Wraps one value, null included, into an immutable single-element list.
 */
package util

/** Makes one-element lists. */
object SingleLists {
    fun of(value: Any?): List<Any?> = listOf(value)
}

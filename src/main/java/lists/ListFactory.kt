/*
 * Copies its vararg items, in order, into a new read-only list.
 */
package lists

/** Makes lists of the given items. */
object ListFactory {
    fun of(vararg items: Any?): List<Any?> = items.toList()
}

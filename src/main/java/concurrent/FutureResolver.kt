/*
 * Declares one call that takes a completer and returns a description of its future.
 */
package concurrent

/** Wires a completer to a future and describes that future. */
interface FutureResolver {
    fun describeFuture(p0: FutureCompleter): Any?
}

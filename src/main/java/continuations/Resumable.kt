/*
 * Declares resume, which takes either a plain value or a wrapped failure result.
 */
package continuations

/** A suspended computation that can be resumed with a value or a failure. */
interface Resumable {
    fun resume(result: Any?)
}

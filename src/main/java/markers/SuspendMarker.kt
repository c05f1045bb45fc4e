/*
 * Re-exports the standard library's COROUTINE_SUSPENDED marker so callers can compare against it.
 */
package markers

/** Holds the marker a suspending call returns when it finishes later. */
object SuspendMarker {
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

/*
 * Declares the three ways to finish a future, plus a listener that runs when it is cancelled.
 */
package concurrent

import java.util.concurrent.Executor

/** Completes a future with a value, a failure or a cancellation. */
interface FutureCompleter {
    fun set(value: Any?)

    fun setException(t: Throwable)

    fun setCancelled()

    fun addCancellationListener(listener: Runnable, executor: Executor)
}

/*
 * Copies a listenable future's cancellation, value or failure into a completer once the future is
 * done, and when asked also cancels the input if the completer is cancelled.
 */
package app.webview.channel

import concurrent.FutureCompleter
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import listenable.ListenableResult

/** Completes a completer with the outcome of a future once that future is done. */
object FuturePropagation {
    fun propagate(propagateCancellation: Boolean, input: ListenableResult, completer: FutureCompleter, executor: Executor) {
        input.addListener({
            if (input.isCancelled) {
                completer.setCancelled()
            } else {
                try {
                    // The listener runs only once input is done, so get() returns at once; an
                    // ExecutionException is unwrapped to its cause.
                    completer.set(input.get())
                } catch (e: ExecutionException) {
                    completer.setException(e.cause ?: e)
                }
            }
        }, executor)
        if (propagateCancellation) {
            completer.addCancellationListener({ input.cancel(true) }, executor)
        }
    }
}

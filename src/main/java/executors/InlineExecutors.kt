/*
 * Each direct() call builds a new executor that runs tasks synchronously on the caller.
 */
package executors

import java.util.concurrent.Executor

/** Executors that run tasks on the calling thread. */
object InlineExecutors {
    fun direct(): Executor = Executor { it.run() }
}

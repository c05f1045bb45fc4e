/*
 * Extends Future with listeners that run on a given executor once it is done.
 */
package listenable

import java.util.concurrent.Executor
import java.util.concurrent.Future

/** A future that runs listeners once it is done. */
interface ListenableResult : Future<Any?> {
    fun addListener(listener: Runnable, executor: Executor)
}

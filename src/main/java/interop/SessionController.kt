/*
 * Declares a session that exposes an executor next to a config update call.
 */
package interop

import java.util.concurrent.Executor

/** A capture session whose configuration can be updated. */
interface SessionController {
    val executor: Executor

    fun updateSessionConfig()
}

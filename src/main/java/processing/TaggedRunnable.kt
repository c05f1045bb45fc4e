/*
 * Picks its work by kind when run: only kind 17 acts, updating the session config before it
 * completes arg with null, and every other kind does nothing.
 */
package processing

import concurrent.FutureCompleter
import interop.SessionController

/** A runnable whose kind value picks the work it does with [target] and [arg]. */
class TaggedRunnable(val kind: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        when (kind) {
            17 -> {
                (target as SessionController).updateSessionConfig()
                (arg as FutureCompleter).set(null)
            }
        }
    }
}

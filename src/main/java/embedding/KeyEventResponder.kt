/*
 * Declares one callback that is told whether a key event was handled.
 */
package embedding

/** Told whether a key event was handled. */
interface KeyEventResponder {
    fun onHandled(handled: Boolean)
}

/*
 * Declares one call that takes a Long identifier and the call's HandlerCallback.
 */
package pigeon

/** Handles an identifier sent over a channel. */
interface IdentifierHandler {
    fun handle(identifier: Long, callback: HandlerCallback)
}

/*
 * Declares one call that receives a reply message, which may be null.
 */
package messaging

/** Handles the reply to a message sent on a channel. */
interface ReplyCallback {
    fun handleMessage(p0: Any?)
}

/*
 * Declares one call that takes an incoming message and its reply object.
 */
package messaging

import channels.MessageReply

/** Handles a method call that comes in on a channel. */
interface IncomingMessageHandler {
    fun onMethodCall(p0: Any?, p1: MessageReply)
}

/*
 * Declares the one callback that carries a channel message's reply back.
 */
package channels

/** Sends the reply to a message. */
interface MessageReply {
    fun reply(reply: Any?)
}

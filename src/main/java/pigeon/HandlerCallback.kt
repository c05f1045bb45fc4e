package pigeon

/** Hands the channel of a call to its handler. */
class HandlerCallback(val channel: ChannelBinding)

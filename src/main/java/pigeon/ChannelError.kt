package pigeon

/** An error with a code, a message and details, sent over a channel. */
class ChannelError(val errorCode: String, val errorMessage: String?, val errorDetails: Any?) : Throwable(errorMessage)

/*
 * Declares one call that receives an error as a message string.
 */
package embedding

/** Takes error messages. */
interface ErrorSink {
    fun error(message: String)
}

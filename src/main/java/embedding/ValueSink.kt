/*
 * Declares one deliver call that takes any value, including null.
 */
package embedding

/** Takes delivered values. */
interface ValueSink {
    fun deliver(value: Any?)
}

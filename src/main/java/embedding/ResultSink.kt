/*
 * Declares one accept call that takes a result of any type, including null.
 */
package embedding

/** Accepts a result. */
interface ResultSink {
    fun accept(value: Any?)
}

/*
 * Declares collect, which hands each value to a binary collector along with a completion.
 */
package flow

import continuations.Resumable
import functions.BinaryFunction

/** A flow of values that hands each one to a collector. */
interface FlowSource {
    fun collect(collector: BinaryFunction, completion: Resumable): Any?
}
